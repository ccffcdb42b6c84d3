/*
 * Builds the home screen's lower section: a row of class categories shown as radio buttons, and a
 * short list of classes for the selected category, with a placeholder page when a category has
 * none. initData starts loadCategories, whose response fills categoryList and builds the buttons.
 * Checking the first button, and any later change of checked button, calls loadHealthClasses. That
 * method replaces healthClassList, shows one of two placeholders or hides the placeholder, and
 * renders through the shared adapter. The "more" link and each list item open other screens and
 * record a stats event.
 */
package com.lorletor.user.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthclass.adapter.HealthClassAdapter;
import com.lorletor.user.healthclass.bean.HealthClassBean;
import com.lorletor.user.healthclass.bean.HealthClassCategoryBean;
import com.lorletor.user.helper.SimpleResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBottomFragment extends BaseFragment {
    @ViewId(R.id.tv_healthclass_more)
    private TextView tv_healthclass_more;
    @ViewId(R.id.rg_healthclass)
    private RadioGroup rg_healthclass;
    @ViewId(R.id.mlv_healthclass)
    private MyListView mlv_healthclass;
    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;//页面无服务的时候显示

    private int screenWidth;//屏幕宽度
    private ArrayList<HealthClassCategoryBean> categoryList;//课堂分类
    private ArrayList<HealthClassBean> healthClassList;//课堂课程列表
    private HealthClassAdapter healthClassAdapter;
    /**
     * Holds "N" when no user info is loaded; otherwise it is copied straight from
     * userInfo.hasService.
     */
    private String hasService;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainbottom;
    }

    @Override
    protected boolean needsLazyLoad() {
        return false;
    }

    @Override
    protected void initView() {
        screenWidth = AppUtils.getDisplayWidth();
        tv_healthclass_more.setOnClickListener(this);
        // userInfo comes from BaseFragment; a missing user is treated as having no service, which
        // later selects the order-service placeholder.
        hasService = userInfo == null ? "N" : userInfo.hasService;

        // The first placeholder is a plain "no content" page; the second carries an order-service
        // button whose action opens the shop mall.
        defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_content, "暂无内容", "", "");
        defaultPageView.setSecondEmptyPage(R.drawable.default_page_no_content, "您还没有订购过服务哦", "", "订购服务");
        defaultPageView.setActionListener(new DefaultPageActionListener() {
            @Override
            public void onAction() {
                Navigator.openShopMall(getActivity());
            }
        });
    }

    @Override
    protected void initData() {
        loadCategories();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_healthclass_more:
                Navigator.openHealthClassList(context);
                ActionStats.collectEvent("1", "首页_健康课堂_更多");
                break;
        }
    }

    private void loadCategories() {
        // Passes the fixed "N" argument to the category query; on success the parsed list replaces
        // categoryList and the button row is rebuilt.
        HealthApi.findClassTypeList(new SimpleResponseCallback(context) {
            @Override
            protected void handleSuccess(String result, String status, String msg) {
                categoryList = JsonUtil.fromJson(result, new TypeReference<ArrayList<HealthClassCategoryBean>>() {
                });
                showCategories();
            }
        }, "N");
    }

    private void showCategories() {
        RadioButton rb;
        // Clearing first lets a repeated response rebuild the row without duplicates; a null or
        // empty list leaves the row empty and loads no classes.
        rg_healthclass.removeAllViews();
        if (categoryList == null || categoryList.size() == 0) {
            return;
        }
        for (int i = 0; i < categoryList.size(); i++) {
            rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.label_item, null);
            rb.setText(categoryList.get(i).typeName);
            // More than four categories get a fixed 90dp width each, so together they may be wider
            // than the screen. Four or fewer split the screen width evenly; for example, 1080px
            // with 3 categories gives 360px each.
            if (categoryList.size() > 4) {
                rb.setLayoutParams(new RadioGroup.LayoutParams(AppUtils.dpToPx(90), AppUtils.dpToPx(40)));
            } else {
                rb.setLayoutParams(new RadioGroup.LayoutParams(screenWidth / categoryList.size(), AppUtils.dpToPx(40)));//屏幕宽/最大个数4
            }
            // Each button's id equals its index, so onCheckedChanged can use checkedId directly as
            // an index into categoryList.
            rb.setId(i);
            if (i == 0) {
                rb.setChecked(true);//默认选中第一个
                // The first category's classes are requested while the row is built, before the
                // checked-change listener is attached, so this setChecked does not start a second
                // load.
                loadHealthClasses(categoryList.get(0).classProgramTypeId);
            }
            rg_healthclass.addView(rb);
        }

        rg_healthclass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HealthClassCategoryBean category = categoryList.get(checkedId);
                // Dropping the adapter makes showHealthClasses build a new one for the new
                // category instead of updating the old one.
                healthClassAdapter = null;
                loadHealthClasses(category.classProgramTypeId);
            }
        });
    }

    private void loadHealthClasses(String classProgramTypeId) {
        // Requests classes for the given type and the current user, passing the fixed numbers 0
        // and 3 through unchanged.
        HealthApi.findClassListByTypeId(new SimpleResponseCallback(context) {
            @Override
            protected void handleSuccess(String result, String status, String msg) {
                try {
                    JSONObject j = new JSONObject(result);
                    JSONArray list = j.optJSONArray("list");
                    // A missing "list" array is parsed as "[]", and a null parse result becomes an
                    // empty list, so healthClassList is never null when rendering.
                    healthClassList = JsonUtil.fromJson(list == null ? "[]" : list.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
                    });

                    if (healthClassList == null) {
                        healthClassList = new ArrayList<>();
                    }
                    if (healthClassList.isEmpty()) {
                        // 分类为-1且用户没有服务时显示订购服务页
                        if ("-1".equals(classProgramTypeId) && !"Y".equals(hasService)) {
                            defaultPageView.showSecondEmptyPage();
                        } else {
                            defaultPageView.showFirstEmptyPage();
                        }
                    } else {
                        defaultPageView.setVisibility(View.GONE);
                    }

                    // Rendering runs even for an empty list, so the previous category's classes
                    // are replaced in the adapter.
                    showHealthClasses();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, classProgramTypeId, userId, 0, 3);
    }

    private void showHealthClasses() {
        // The first render builds the adapter and the click handler; later renders only swap the
        // data.
        if (healthClassAdapter == null) {
            healthClassAdapter = new HealthClassAdapter(healthClassList, context);
            mlv_healthclass.setAdapter(healthClassAdapter);
            mlv_healthclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes healthClassList as it is at click time, which is the same
                    // list last handed to the adapter.
                    Navigator.openHealthClassDetail(context, healthClassList.get(position).classId);
                    ActionStats.collectEvent("1", "首页_健康课堂_详情");
                }
            });
        } else {
            healthClassAdapter.updateDataSet(healthClassList);
        }
    }
}
