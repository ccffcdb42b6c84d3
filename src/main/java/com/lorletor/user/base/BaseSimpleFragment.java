/*
 * Fragment base that, on every view creation, captures the host activity and the current user,
 * then inflates getLayoutId(). initViews() runs only after onCreateView has returned. userInfo and
 * userId are refreshed each time the view is rebuilt, not once per fragment. Subclasses also
 * implement onClick.
 */
package com.lorletor.user.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

/**
 * 简单 Fragment 基类：布局取自 getLayoutId()，视图加入页面后调用 initViews()，
 * 子类可以通过 activity.findViewById 查找自己的控件。
 */
public abstract class BaseSimpleFragment extends Fragment implements View.OnClickListener {

    protected Activity activity;
    protected UserInfo userInfo;
    protected String userId;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        userInfo = UserInfoManager.getUserInfo();
        // userId is "" when no user is stored; a stored userInfo must have a non-null user, or
        // this line throws.
        userId = userInfo == null ? "" : String.valueOf(userInfo.user.userId);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calls super first, so the base setup finishes before subclass views are initialised.
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
