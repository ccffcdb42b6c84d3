package com.lorletor.user.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

/**
 * 主页：首页、健康、消息、服务、我的五个标签页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_health,
            R.id.main_tab_message, R.id.main_tab_service, R.id.main_tab_mine};

    @ViewId(R.id.main_tabs)
    private RadioGroup rgTabs;

    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private int currentTab = -1;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void init() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (newTab(i) == null) {
                findViewById(TAB_IDS[i]).setVisibility(View.GONE);
            }
        }
        rgTabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        rgTabs.check(TAB_IDS[getIntent().getIntExtra("page", 0)]);
    }

    /**
     * 各标签页的Fragment, 尚未接入的标签页返回null
     */
    private Fragment newTab(int index) {
        switch (index) {
            default:
                return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && tabs[currentTab] != null) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            if (tabs[index] != null) {
                transaction.add(R.id.main_content, tabs[index]);
            }
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        currentTab = index;
    }

    /**
     * 首页根据是否订购服务切换
     */
    public void refreshHasService() {
    }

    public void showMsgCenter() {
        rgTabs.check(R.id.main_tab_message);
    }

    public void selectHealthTab() {
        rgTabs.check(R.id.main_tab_health);
    }

    public void selectServiceTab() {
        rgTabs.check(R.id.main_tab_service);
    }

    @Override
    public void onClick(View v) {
    }
}
