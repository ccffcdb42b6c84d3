/*
 * Shows the profile of the user a health archive belongs to. initData takes the patient id from
 * the hosting HealthRecordActivity, fetches that user, and showUser writes the fields into seven
 * text views. A reply that arrives after the fragment has left its activity is dropped.
 */
package com.lorletor.user.record.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.model.User;
import com.lorletor.user.record.HealthRecordActivity;

import java.math.BigDecimal;

/**
 * 档案的个人信息：档案所属用户的姓名、性别、生日、身份证、手机、身高和体重
 */
public class InfoFragment extends BaseFragment {

    @ViewId(R.id.tv_info_name)
    private TextView tv_info_name;
    @ViewId(R.id.tv_info_sex)
    private TextView tv_info_sex;
    @ViewId(R.id.tv_info_birth)
    private TextView tv_info_birth;
    @ViewId(R.id.tv_info_idcard)
    private TextView tv_info_idcard;
    @ViewId(R.id.tv_info_mobile)
    private TextView tv_info_mobile;
    @ViewId(R.id.tv_info_height)
    private TextView tv_info_height;
    @ViewId(R.id.tv_info_weight)
    private TextView tv_info_weight;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    protected void initData() {
        // The cast only works when the host is HealthRecordActivity; any other host throws
        // ClassCastException.
        String patientId = ((HealthRecordActivity) activity).getPatientId();
        UserRequests.getUserById(new ResponseCallback(activity) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                if (!"SUCCESS".equals(flag)) {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                    return;
                }
                User user = JsonUtil.fromJson(result, User.class);
                // isAdded stops view updates once the fragment is no longer attached to its
                // activity.
                if (user != null && isAdded()) {
                    showUser(user);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, patientId);
    }

    private void showUser(User user) {
        tv_info_name.setText(user.userName);
        // Sex code "1" maps to male and "2" to female; any other value, null included, shows
        // empty.
        tv_info_sex.setText("1".equals(user.sex) ? "男" : "2".equals(user.sex) ? "女" : "");
        tv_info_birth.setText(user.birth);
        // Only ids longer than 15 characters are masked and shown; shorter or null ids leave the
        // view unchanged.
        if (user.idCard != null && user.idCard.length() > 15) {
            tv_info_idcard.setText(IdCardUtil.maskIdCard(user.idCard));
        }
        tv_info_mobile.setText(user.mobile);
        // 身高以米保存，显示为厘米
        if (!TextUtils.isEmpty(user.userHeight)) {
            try {
                // BigDecimal scales the metre string exactly before the int cast truncates, e.g.
                // "1.68" shows 168cm and "1.685" shows 168cm; non-numeric text throws
                // NumberFormatException and the height stays blank.
                tv_info_height.setText((int) new BigDecimal(user.userHeight).multiply(new BigDecimal("100")).doubleValue() + "cm");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(user.userWeight)) {
            // Weight is shown as the raw string with the unit added.
            tv_info_weight.setText(user.userWeight + "kg");
        }
    }

    @Override
    public void onClick(View v) {
    }
}
