package com.lorletor.user.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.ServiceStarter;
import com.lorletor.user.fragment.IndexFragment;
import com.lorletor.user.healthcenter.fragment.HealthCenterFragment;
import com.lorletor.user.mine.fragment.MineFragment;
import com.lorletor.user.msgcenter.fragment.MsgCenterFragment;
import com.lorletor.user.service.fragment.ShopMallFragment;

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
        rgTabs.setOnCheckedChangeListener(this);
        // 登录后的主页启动事件采集 (上传用户操作)
        ServiceStarter.reportUserActions(getApplicationContext());
    }

    @Override
    protected void initData() {
        rgTabs.check(TAB_IDS[getIntent().getIntExtra("page", 0)]);
    }

    /**
     * 各标签页的Fragment
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new IndexFragment();
            case 1:
                return new HealthCenterFragment();
            case 2:
                return new MsgCenterFragment();
            case 3:
                // 与 Navigator.openShopMall 打开的商城页相同
                Bundle args = new Bundle();
                args.putString("titleName", getString(R.string.tab_service));
                args.putBoolean("loadLocation", true);
                args.putString("url", ApiConfig.SHOP_MALL_URL);
                Fragment shopMall = new ShopMallFragment();
                shopMall.setArguments(args);
                return shopMall;
            default:
                return new MineFragment();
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
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) {
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (i != index && tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            transaction.add(R.id.main_content, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        currentTab = index;
    }

    /**
     * 另一版本的首页(MainFragment/MainNoServiceFragment)按是否订购服务互相切换时调用；
     * 这里的首页是 IndexFragment，不需切换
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
