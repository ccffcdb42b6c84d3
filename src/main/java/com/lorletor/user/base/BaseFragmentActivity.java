/*
 * Gives screens without a title bar a fixed start-up order: super.onCreate, registration with
 * BaseActivity, the layout, injection, then initView and initData. onDestroy removes the
 * registration again, and the static killAll only forwards to BaseActivity.killAll.
 */
package com.lorletor.user.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorletor.core.annotation.Injector;

/**
 * 不带标题栏的页面基类：布局取自 getContainerLayoutId()，注入后调用 initView()、initData()。
 * 与 BaseActivity 记在同一处，killAll() 一并关闭。
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected abstract int getContainerLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.register(this);
        setContentView(getContainerLayoutId());
        // Runs after setContentView because the decor view holds the inflated layout only from
        // then on.
        Injector.inject(this, getWindow().getDecorView());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.unregister(this);
    }

    public static void killAll() {
        BaseActivity.killAll();
    }
}
