package com.lorletor.user.activity.drug;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品说明书，字段名与药品 JSON 的键一致
 */
public class DrugInfo {

    public String showName;
    public String cnName;
    public String commonName;
    public String engName;
    public String approveCode;
    public String component;
    public String indication;
    public String dosage;
    public String contraindications;
    public String precautions;
    public String adverseReactions;
    public String drugInteractions;

    public String getTitle() {
        return TextUtils.isEmpty(showName) ? cnName : showName;
    }

    /**
     * 说明书的各项（名称、内容），内容为空的项不列出
     */
    public List<String[]> getSections() {
        String[][] all = {
                {"通用名称", commonName},
                {"英文名称", engName},
                {"批准文号", approveCode},
                {"成份", component},
                {"适应症", indication},
                {"用法用量", dosage},
                {"禁忌", contraindications},
                {"注意事项", precautions},
                {"不良反应", adverseReactions},
                {"药物相互作用", drugInteractions}};
        List<String[]> sections = new ArrayList<>();
        for (String[] section : all) {
            if (!TextUtils.isEmpty(section[1])) {
                sections.add(section);
            }
        }
        return sections;
    }
}
