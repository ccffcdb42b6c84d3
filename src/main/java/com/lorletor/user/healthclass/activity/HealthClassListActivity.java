/*
 * Shows health-class courses grouped into category tabs, with paged loading and pull-to-refresh.
 * initData fetches the categories. setupCategoryTabs then builds one radio tab per category and
 * loads the first tab's courses, and each tab switch or pull gesture calls loadHealthClasses
 * again. The callbacks share offset, totalCount, classList, selectedIndex and adapter. offset is
 * both the paging position sent to the server and the signal that a response should start a fresh
 * list. An empty result switches to one of two default pages, one of which links to the shop.
 */
package com.lorletor.user.healthclass.activity;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.healthclass.adapter.HealthClassAdapter;
import com.lorletor.user.healthclass.bean.HealthClassBean;
import com.lorletor.user.healthclass.bean.HealthClassCategoryBean;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康课堂首页
 */
public class HealthClassListActivity extends BaseActivity {

    @ViewId(R.id.activityHealthClassList_ll_collect)
    private LinearLayout     llCollect;
    @ViewId(R.id.activityHealthClassList_ll_jingpin)
    private LinearLayout     llJingpin;
    @ViewId(R.id.plv_healthclass)
    private PullToRefreshListView      plv_healthclass;
    @ViewId(R.id.rg_healthclass)
    private RadioGroup       rg_healthclass;
    @ViewId(R.id.default_page)
    private UserDefaultPage  defaultPageView;

    /**
     * Display width in pixels, captured in init; setupCategoryTabs divides it evenly among the
     * tabs when there are four or fewer.
     */
    private int screenWidth;
    /** 存放类型分类数据*/
    private ArrayList<HealthClassCategoryBean>  categories;
    /** 存放选中项索引*/
    private int selectedIndex;
    /** 存放课程数据*/
    private ArrayList<HealthClassBean>          classList;
    /** 构造所有课程适配器**/
    private HealthClassAdapter                  adapter;
    private ListView                            listView;
    /**
     * Month-day hour:minute pattern used for the pull-to-refresh last-updated label.
     */
    private SimpleDateFormat                    dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /** 已经读取到的数据的下标值*/
    private int offset = 0;
    /** 每次查询的页大小*/
    private final int pageSize = 20;
    /**
     * Total course count the server reports for the current category; compared with offset to
     * decide whether another page exists.
     */
    private int totalCount = 0;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_health_class_list;
    }

    @Override
    protected void onClickRight() {
        // 健康课堂搜索->界面活动
        Navigator.openHealthClassSearch(thisContext);
    }

    //默认页：暂无内容；未订购服务时显示去订购
    @Override
    protected void init() {
        // The first empty state is for an ordinary empty category. The second, whose action button
        // opens the shop mall, is for the "-1" category when the user has no service.
        defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_content, "暂无内容", "", "");
        defaultPageView.setSecondEmptyPage(R.drawable.default_page_no_content, "您还没有订购过服务哦", "", "订购服务");
        defaultPageView.setActionListener(new DefaultPageActionListener() {
            @Override
            public void onAction() {
                //去购买
                Navigator.openShopMall(HealthClassListActivity.this);
            }
        });

        // 计算屏幕大小
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display size is read here because setupCategoryTabs runs later, from the category
        // response, and needs it to size the tabs.
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        screenWidth = point.x;

        viewHeadBar.setTitle("健康课堂");
        viewHeadBar.setRightImageView(R.drawable.icon_search);
        llCollect.setOnClickListener(this);
        llJingpin.setOnClickListener(this);
        // The inner ListView is kept so refreshAdapter can attach the adapter and the item-click
        // handler to it.
        listView = plv_healthclass.getRefreshableView();

        plv_healthclass.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新全部的时候
                offset = 0;
                // Pull-down restarts at offset 0 and empties the visible list at once, before the
                // new first page arrives.
                if (classList != null)
                    classList.clear();
                try {
                    if (adapter != null)
                        adapter.updateDataSet(classList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reload uses the selected tab's type id, looked up directly by index, so
                // categories must already hold an entry at selectedIndex.
                loadHealthClasses(categories.get(selectedIndex).classProgramTypeId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps offset, so the request asks for the page after the courses already
                // shown.
                loadHealthClasses(categories.get(selectedIndex).classProgramTypeId);
            }
        });
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // Only the categories are requested here; course loading starts once they arrive.
        loadCategories();
    }

    /**
     * 读取课程类型分类
     */
    private void loadCategories() {

        HealthApi.findClassTypeList(new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String respData, String respCode, String respMessage) {
                // The parsed list replaces categories wholesale, and the tabs are rebuilt from it.
                categories = JsonUtil.fromJson(respData,
                        new TypeReference<ArrayList<HealthClassCategoryBean>>() {
                        });
                // 界面初始化,设置类别tab
                setupCategoryTabs();
            }
        }, "N");
    }

    private void setupCategoryTabs() {

        // Existing tabs are removed first so a rebuild never duplicates them.
        rg_healthclass.removeAllViews();

        // With no categories, pull and scroll loading are all turned off; the refresh handlers
        // read categories by index and would have nothing to load.
        if (categories == null || categories.size() == 0) {
            plv_healthclass.setPullLoadEnabled(false);
            plv_healthclass.setScrollLoadEnabled(false);
            plv_healthclass.setPullRefreshEnabled(false);
        } else {
            plv_healthclass.setPullLoadEnabled(false);
            plv_healthclass.setScrollLoadEnabled(true);
            plv_healthclass.setPullRefreshEnabled(true);
            for (int i = 0; i < categories.size(); i++) {
                RadioButton rb = (RadioButton) LayoutInflater.from(thisContext).inflate(R.layout.label_item, null);
                rb.setText(categories.get(i).typeName);
                // With more than four tabs, each gets a fixed 90dp width. Otherwise the screen is
                // split evenly, e.g. 1080px across 3 tabs gives 360px each.
                if (categories.size() > 4) {
                    rb.setLayoutParams(new RadioGroup.LayoutParams(AppUtils.dpToPx(90), AppUtils.dpToPx(40)));
                } else {
                    rb.setLayoutParams(new RadioGroup.LayoutParams(screenWidth / categories.size(), AppUtils.dpToPx(40)));
                }
                // Each button's id is its index in categories, so onCheckedChanged can use
                // checkedId directly as the list index.
                rb.setId(i);
                // The first tab is checked and loaded explicitly. On this first build the change
                // listener is attached only after the loop, so this check does not trigger a
                // second load.
                if (i == 0) {
                    offset = 0;
                    rb.setChecked(true);
                    selectedIndex = i;
                    // 启动第一页面的课程读取
                    loadHealthClasses(categories.get(0).classProgramTypeId);
                }
                rg_healthclass.addView(rb);
            }

            rg_healthclass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    offset = 0;
                    selectedIndex = checkedId;
                    HealthClassCategoryBean category = categories.get(checkedId);
                    // Clearing the adapter makes refreshAdapter build a new one for the new
                    // category rather than update the old one. offset 0 also makes the response
                    // start a new classList.
                    adapter = null;
                    loadHealthClasses(category.classProgramTypeId);
                }
            });
        }
    }

    /**
     * 分页读取课程返回数据
     */
    private void loadHealthClasses(String typeId) {

        // The paging parameters are captured when the request is sent; the callback reads offset
        // again when the response arrives.
        HealthApi.findClassListByTypeId(new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String respData, String respCode, String respMessage) {
                try {
                    JSONObject o = new JSONObject(respData);
                    JSONArray classes = o.optJSONArray("list");
                    totalCount = o.optInt("count");
                    // A missing "list" array is parsed as an empty one, and a null parse result is
                    // also replaced by an empty page, so the code below always has a list.
                    ArrayList<HealthClassBean> page = JsonUtil.fromJson(classes == null ? "[]" : classes.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
                    });

                    if (page == null)
                        page = new ArrayList<HealthClassBean>();
                    // offset 0 marks a first page (initial load, tab switch or pull-down), so a
                    // new list replaces the old one; otherwise the page is appended.
                    if (offset == 0 || classList == null)
                        classList = new ArrayList<HealthClassBean>();
                    classList.addAll(page);

                    if (classList.isEmpty()) {
                        // When nothing is loaded, the list's height is set to 0, collapsing it so
                        // that the default page chosen below is what shows.
                        plv_healthclass.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        plv_healthclass.requestLayout();

                        //如果为-1即“精品”
                        if (("-1".equals(typeId)) && !"Y".equals((userInfo == null ? "N" : userInfo.hasService))) {
                            //精品且未订购服务：显示去订购
                            defaultPageView.showSecondEmptyPage();
                        } else {
                            //非精品 "暂无内容"
                            defaultPageView.showFirstEmptyPage();
                        }
                    } else {
                        // A non-empty result restores the list to full size.
                        plv_healthclass.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    // Example: with count 45 and pages of 20, offset goes 20, 40, 45; the first
                    // two allow more loading, and the third reports no more data.
                    offset += page.size();
                    if (offset < totalCount) {
                        finishLoading(true);
                    } else {
                        finishLoading(false);
                    }

                    // Runs after classList is updated, so a new or existing adapter receives the
                    // current list.
                    refreshAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, typeId, userId, offset, pageSize);
    }

    private void refreshAdapter() {
        // A new adapter is built on the first load and after each tab switch. The click handler
        // reads the classList field at click time, so it follows list replacements.
        if (adapter == null) {
            adapter = new HealthClassAdapter(classList, thisContext);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Navigator.openHealthClassDetail(thisContext, classList.get(position).classId);
                }
            });
        } else {
            adapter.updateDataSet(classList);
        }

    }

    /**
     * Ends both pull indicators, since this is reached after either gesture or a plain load. It
     * then tells the view whether another page exists and stamps the current time.
     */
    public void finishLoading(boolean canLoadMore) {
        if (plv_healthclass != null) {
            plv_healthclass.onPullDownRefreshComplete();
            plv_healthclass.onPullUpRefreshComplete();
            plv_healthclass.setHasMoreData(canLoadMore);
            updateLastUpdatedLabel(plv_healthclass);
        }
    }

    private void updateLastUpdatedLabel(PullToRefreshListView pullToRefreshListView) {
        String dateString = formatUpdateTime(System.currentTimeMillis());
        pullToRefreshListView.setLastUpdatedLabel(dateString);
    }

    private String formatUpdateTime(long updateTime) {
        // A zero time yields an empty label; the only caller passes the current clock time.
        if (0 == updateTime) {
            return "";
        }
        Date dt = new Date(updateTime);
        return dateFormat.format(dt);
    }

    @Override
    public void onClick(View v) {
        // Handles the two entry rows registered in init; any other view is ignored.
        switch (v.getId()) {

            case R.id.activityHealthClassList_ll_collect:// 我的收藏
                Navigator.openHealthClassCollect(thisContext);
                break;

            case R.id.activityHealthClassList_ll_jingpin://精品内容
                Navigator.openHealthClassJingpin(thisContext);
                break;
            default:
                break;
        }
    }
}
