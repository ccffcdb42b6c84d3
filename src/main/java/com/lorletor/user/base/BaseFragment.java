package com.lorletor.user.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.core.annotation.Injector;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.widget.HeadBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment 基类：布局取自 getLayoutId()，注入 @ViewId 字段后依次调用 initView()/initViews()、
 * init()、initListener()/initListeners()、afterInit()，再加载数据 initData()、loadData()。
 * 懒加载的页面等到对用户可见时才加载数据。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** 宿主 Activity，几个名字是同一个对象 */
    protected Activity context, mContext, activity, hostActivity, mActivity, activityContext, thisContext;
    protected UserInfo userInfo;
    /** 当前用户 id，有的子类以 mTag 或 id 读取 */
    protected String userId, mTag, id;
    protected View rootView;
    /** 标题栏，hasTitleBar() 或 getHasTitle() 为 true 时才有 */
    protected HeadBar titleBar, viewHeadBar;

    private boolean dataLoaded;

    protected int getLayoutId() {
        return getContainerLayoutId();
    }

    protected int getContainerLayoutId() {
        return 0;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = mContext = activity = hostActivity = mActivity = activityContext = thisContext = getActivity();
        userInfo = UserInfoManager.getUserInfo();
        userId = mTag = id = userInfo == null ? "" : String.valueOf(userInfo.user.userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        if (hasTitleBar() || getHasTitle() || hasTitle() || hasToolbar() || needsToolbar() || isNeedActionBar()
                || isTitleEnabled()) {
            titleBar = viewHeadBar = new HeadBar(getActivity());
            rootView = BaseActivity.withHeadBar(titleBar, rootView);
            titleBar.mLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            titleBar.mRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRight();
                }
            });
        }
        Injector.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initExtra();
        loadCache();
        restoreState();
        initView();
        initViews();
        setupView();
        init();
        initListener();
        initListeners();
        afterInit();
        onViewReady();
        checkVipStatus();
        dataLoaded = false;
        if (!isLazyLoad() || getUserVisibleHint()) {
            loadOnce();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            loadOnce();
        }
    }

    private void loadOnce() {
        if (dataLoaded) {
            return;
        }
        dataLoaded = true;
        initData();
        lazyLoad();
        if (isAutoLoad()) {
            loadData();
        } else {
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** 读取参数、恢复缓存的值，在初始化视图之前调用 */
    protected void initExtra() {
    }

    public void loadCache() {
    }

    public void restoreState() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void setupView() {
    }

    protected void init() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void afterInit() {
    }

    public void onViewReady() {
    }

    protected void checkVipStatus() {
    }

    protected void initData() {
    }

    public void lazyLoad() {
    }

    /** 创建后自动调用一次 loadData()，返回 false 时改为调用 reload() */
    protected boolean isAutoLoad() {
        return true;
    }

    protected void loadData() {
    }

    public void reload() {
    }

    /** 子类刷新数据 */
    public void refresh() {
    }

    public void onRefresh() {
    }

    protected void refreshData() {
    }

    protected void releaseResources() {
    }

    /** 懒加载：数据等到对用户可见时才加载，四个名字是同一个开关 */
    protected boolean isLazyLoad() {
        return isLazy() || isLazyLoadEnabled() || needsLazyLoad();
    }

    protected boolean isLazy() {
        return false;
    }

    protected boolean isLazyLoadEnabled() {
        return false;
    }

    protected boolean needsLazyLoad() {
        return false;
    }

    protected boolean hasTitleBar() {
        return false;
    }

    protected boolean getHasTitle() {
        return false;
    }

    protected boolean hasTitle() {
        return false;
    }

    protected boolean hasToolbar() {
        return false;
    }

    protected boolean needsToolbar() {
        return false;
    }

    protected boolean isNeedActionBar() {
        return false;
    }

    protected boolean isTitleEnabled() {
        return false;
    }

    protected boolean isImmersive() {
        return false;
    }

    protected boolean isLoginRequired() {
        return false;
    }

    protected boolean isCacheEnabled() {
        return false;
    }

    protected boolean isCacheable() {
        return false;
    }

    protected boolean useEventBus() {
        return false;
    }

    protected void onClickRight() {
    }
}
