/*
 * A fragment that inflates the fragment_tool layout and asks its base class for lazy loading; its
 * view setup, data loading and click handling do nothing.
 */
package com.lorletor.user.tool.fragment;

import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;

public class ToolFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
