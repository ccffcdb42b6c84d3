/*
 * Shows a patient's prescriptions grouped by month in an expandable list. initView picks the
 * patient, sets up the empty and error page, and calls loadMonths; that builds one DrugMonthBean
 * per returned month with only the first marked open, then loadDrugs(0) fetches that month's drugs
 * and refreshAdapter attaches the adapter. The adapter reads the fragment's shared monthList
 * directly, and each bean's isShow flag, not the list widget, decides whether its group is
 * expanded. Tapping a month header toggles that flag and fetches the month's drugs the first time
 * it opens; tapping a drug opens its detail page in a web view.
 */
package com.lorletor.user.record.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.record.bean.DrugBean;
import com.lorletor.user.record.bean.DrugMonthBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 药方fragment
 */
public class DrugRecipeFragment extends BaseFragment {

    private String patientId;//档案所属用户，默认为当前用户

    @ViewId(R.id.elv_drug_recipe)
    private ExpandableListView elv_drug_recipe;
    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;

    private DrugRecipeAdapter recipeAdapter;

    //每项父list数据
    private ArrayList<DrugMonthBean> monthList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drug_recipe;
    }

    @Override
    protected void afterInit() {
    }

    @Override
    protected void initView() {
        // userId comes from BaseFragment; the "patientId" argument replaces it only when it is
        // non-null and non-empty, so another user's record can be shown by passing their id.
        patientId = userId;
        if (getArguments() != null) {
            String userId = getArguments().getString("patientId");
            if (userId != null && !userId.equals("")) {
                patientId = userId;
            }
        }
        //去除默认指示器
        elv_drug_recipe.setGroupIndicator(null);

        defaultPageView.setFirstEmptyPage(R.drawable.img_default_empty, "","","");
        // Retrying from the error page restarts the whole chain from the month list, not just the
        // failed drug request.
        defaultPageView.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                loadMonths();
            }
        });
        loadMonths();
    }

    /**
     * Fetches the months that have prescriptions for patientId and rebuilds monthList from them;
     * the first month's drugs follow through loadDrugs(0).
     */
    private void loadMonths(){
        HealthDataApi.getUserRecipeMonths(new SimpleResponseCallback(getActivity()){
            @Override
            protected void handleSuccess(String success, String successCode, String successMessage) {
                try {
                    JSONArray jsonArray = new JSONArray(success);
                    // The JSONArray constructor either returns an array or throws, so the length
                    // check alone decides between content and the empty page; a parse failure also
                    // lands on the empty page.
                    if (jsonArray != null && jsonArray.length() > 0 ){
                        defaultPageView.showContent();
                        // A new list replaces the old one on every successful load, dropping drug
                        // lists and open states fetched earlier.
                        monthList = new ArrayList<>();
                        for (int i =0 ; i < jsonArray.length(); i ++){
                            DrugMonthBean monthBean = new DrugMonthBean();
                            monthBean.month = jsonArray.optString(i);
                            //第一个显示
                            if (i == 0 ){
                                monthBean.isShow = true;
                            }
                            monthList.add(monthBean);
                        }
                    // Only the first month is fetched up front; other months stay without drugs
                    // until their header is opened. The adapter is first created when this request
                    // succeeds.
                    loadDrugs(0);
                    }else {
                        defaultPageView.showFirstEmptyPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    defaultPageView.showFirstEmptyPage();
                }
            }

            @Override
            public void OnFail(String failCode, String failMsg) {
                // Failure code "4" gets the network error page; every other code gets the generic
                // error page.
                if ("4".equals(failCode)){
                    defaultPageView.showNetworkError();
                }else {
                    defaultPageView.showError();
                }
            }
        },patientId);
    }

    /**
     * position indexes monthList, so it must be called after loadMonths has filled it. The month's
     * text and patientId are sent, and the parsed list is stored on that month before the adapter
     * is refreshed; only success is handled here.
     */
    private void loadDrugs(final int position){

        HealthDataApi.getUserRecipeByMonth(new SimpleResponseCallback(getActivity()) {

            @Override
            protected void handleSuccess(String success, String successCode, String successMessage) {
                monthList.get(position).drugList = JsonUtil.fromJson(success, new TypeReference<List<DrugBean>>() {
                });
                refreshAdapter();

            }
        }, patientId, monthList.get(position).month);
    }




    /**
     * 刷新adapter
     */
    private void refreshAdapter() {

        // On the first call the adapter is created and attached, and later calls only notify it,
        // so the same adapter keeps reading the current monthList.
        if (recipeAdapter == null) {
            recipeAdapter = new DrugRecipeAdapter(mContext);
            //设置适配器
            elv_drug_recipe.setAdapter(recipeAdapter);
        } else {
            recipeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * ExpandableListView的适配器
     */
    public class DrugRecipeAdapter extends BaseExpandableListAdapter {

        /**
         * Used only to inflate the group and child layouts.
         */
        private Context context;

        public DrugRecipeAdapter(Context context) {
            this.context = context;
        }


        public void refresh() {
            this.notifyDataSetChanged();
        }

        //返回一级列表的长度
        @Override
        public int getGroupCount() {
            // Counts are read live from monthList, so a notify after loadMonths or loadDrugs is
            // enough to redraw.
            return monthList.size();
        }

        //返回二级列表的长度（一级list，二级list）
        @Override
        public int getChildrenCount(int groupPosition) {
            return monthList.get(groupPosition).drugList.size();
        }

        //获取一级列表所对应的数据
        public DrugMonthBean getGroupItem(int groupPosition) {
            return monthList.get(groupPosition);
        }

        //获取二级列表所对应的数据
        public DrugBean getChildItem(int groupPosition, int childPosition) {
            return monthList.get(groupPosition).drugList.get(childPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, because positions change whenever
            // monthList is rebuilt.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        //获取一级列表项布局
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A fresh header view is inflated on every call and convertView is ignored, so the
            // click listener below always binds the current groupPosition.
            View view = View.inflate(context, R.layout.history_list_item_first, null);
            LinearLayout ll_year = (LinearLayout) view.findViewById(R.id.ll_year);
            final ImageView iv_year = (ImageView) view.findViewById(R.id.iv_year);

            //如果当前位置为展开状态，设置展开图标，否则设置关闭图标
            if (monthList.get(groupPosition).isShow) {
                iv_year.setBackgroundResource(R.drawable.icon_up);
                elv_drug_recipe.expandGroup(groupPosition);
            } else {
                iv_year.setBackgroundResource(R.drawable.icon_down);
                elv_drug_recipe.collapseGroup(groupPosition);
            }
            TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
            tv_year.setText(monthList.get(groupPosition).month + "");

            //设置点击事件
            ll_year.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing only clears the flag and notifies. Opening a month whose drugs are
                    // already loaded notifies at once. Opening one with no drugs, or an empty
                    // list, fetches them and sets the flag now; the group expands when loadDrugs
                    // calls refreshAdapter and this header is redrawn. A month with an empty list
                    // is fetched again each time it is opened.
                    if (monthList.get(groupPosition).isShow) {
                        //如果当前状态为展开状态，则关闭并更换状态
                        monthList.get(groupPosition).isShow = false;
                        DrugRecipeAdapter.this.notifyDataSetChanged();
                    } else {
                        if (monthList.get(groupPosition).drugList != null && monthList.get(groupPosition).drugList.size() > 0 ){
                            monthList.get(groupPosition).isShow = true;
                            DrugRecipeAdapter.this.notifyDataSetChanged();
                        }else {
                            loadDrugs(groupPosition);
                            monthList.get(groupPosition).isShow = true;
                        }
                    }
                }
            });
            return view;
        }


        //获取二级列表项布局
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            ImageView iv_icon;
            TextView tv_type, tv_detail, tv_date, tv_depname;
            LinearLayout ll_dialog_box;

            final DrugBean bean = monthList.get(groupPosition).drugList.get(childPosition);
            // The last child of the last group uses history_child_last_list_item and every other
            // child uses history_child_list_item. Both branches fill the same fields.
            if (groupPosition == monthList.size() - 1 && childPosition == monthList.get(groupPosition).drugList.size() - 1) {
                view = View.inflate(context, R.layout.history_child_last_list_item, null);
                //初始化布局控件
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_detail = (TextView) view.findViewById(R.id.tv_detail);
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_depname = (TextView) view.findViewById(R.id.tv_depname);
                //设置需要展示的内容
                tv_date.setText(formatDate(bean.createTime));
                tv_type.setText(bean.orgName);
                if (bean.status.equals("")) {
                    iv_icon.setBackgroundResource(R.drawable.biaoqian_05);
                } else if (bean.status.equals("")) {
                    iv_icon.setBackgroundResource(R.drawable.biaoqian_06);
                }
                tv_detail.setText(bean.staffDesc);
            } else {
                view = View.inflate(context, R.layout.history_child_list_item, null);
                //初始化布局控件
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_detail = (TextView) view.findViewById(R.id.tv_detail);
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_depname = (TextView) view.findViewById(R.id.tv_depname);

                //设置需要展示的内容
                tv_date.setText(formatDate(bean.createTime));
                tv_type.setText(bean.orgName);
                if (bean.status.equals("")) {
                    iv_icon.setBackgroundResource(R.drawable.biaoqian_05);
                } else if (bean.status.equals("")) {
                    iv_icon.setBackgroundResource(R.drawable.biaoqian_06);
                }
                tv_detail.setText(bean.staffDesc);
            }

            // This is looked up after the layout has been chosen, so both child layouts must
            // contain ll_dialog_box.
            ll_dialog_box = (LinearLayout) view.findViewById(R.id.ll_dialog_box);

            //在这里增加节点点击事件,可以获取到二级list的位置参数
            ll_dialog_box.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The detail page address is RECIPE_DETAIL_URL with the prescription's
                    // userRecipeId appended.
                    String url = ApiConfig.RECIPE_DETAIL_URL + bean.userRecipeId;
                    Navigator.openWebView(mContext, url, "");
                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; taps on a child are handled by the ll_dialog_box
            // listener instead.
            return false;
        }

        /**
         * Drops anything from the first space onward, then joins the second and third
         * dash-separated parts, so "a-b-c d" becomes "b-c". A null or empty input returns "".
         * Fewer than three parts throws an index exception, which is swallowed, so "" is returned
         * too.
         */
        public String formatDate(String date) {
            String drugDate = "";
            try {
                if (date != null && !"".equals(date)) {
                    if (date.contains(" ")) {
                        date = date.split(" ")[0];
                    }
                    drugDate = date.split("-")[1] + "-" + date.split("-")[2];
                } else {
                    drugDate = "";
                }
            } catch (Exception e) {
            }
            return drugDate;
        }
    }
}
