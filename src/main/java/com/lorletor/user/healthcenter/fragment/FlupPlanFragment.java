/*
 * initView sets up the default page and creates the single ResponseCallback that each loadData
 * call reuses, so calling loadData before initView would pass a null callback. A SUCCESS reply
 * goes to handleResponse, which parses the body into Plan objects. showPlans then binds those
 * objects to the ListView.
 */
package com.lorletor.user.healthcenter.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.healthcenter.adapter.PlanAdapter;
import com.lorletor.user.healthcenter.bean.Plan;

import java.util.ArrayList;

/**
 * Lists follow-up plans for userId. The default page covers the empty, warning, failure and error
 * states.
 */
public class FlupPlanFragment extends BaseFragment {

    @ViewId(R.id.lv_list)
    private ListView                                 lvList;
	@ViewId(R.id.default_page)
	private UserDefaultPage defaultPageView;

    private PlanAdapter<Plan>                        adapter     = null;

    private ResponseCallback httpCallback = null;

    @Override
    protected void initView() {

	    // This icon and text make up the empty page that is shown for WARN_MESSAGE replies.
	    defaultPageView.setFirstEmptyPage(R.drawable.ic_empty_content, "暂无内容", "", "");

	    defaultPageView.setBadActionListener(new BadActionListener() {
		    @Override
		    public void onBadAction() {
			    // Retry sends the same request again with the current userId.
			    loadData();
		    }
	    });


	    httpCallback = new ResponseCallback(context) {

            @Override
            public void OnSucess(String obj, String result, String message) {
                // Only the result SUCCESS counts as data. Any result other than WARN_MESSAGE shows
                // the error page.
                if ("SUCCESS".equals(result)) {
                    handleResponse(obj);
                } else if (TextUtils.equals(result,"WARN_MESSAGE") ) {
                    defaultPageView.showFirstEmptyPage();
                } else {
                    defaultPageView.showError();
                }

            }

            @Override
            public void OnFail(String code, String message) {
	            // Code 4 is the only failure code treated as a network problem.
	            if("4".equals(code)){
		            defaultPageView.showNetworkError();
	            }else{
		            defaultPageView.showError();
	            }
            }
	    };

    }

    @Override
    protected int getLayoutId() {
        return R.layout.listview;
    }

	@Override
	public void loadData() {
		HealthApi.getSurveyPlan(httpCallback,userId);
	}

	private void handleResponse(String obj) {
        try {
            // A null body only shows a toast and leaves the list and the default page as they
            // were.
            if (obj == null) {
                ToastUtil.show("没有相应数据");
            } else {
                ArrayList<Plan> list = JsonParser.parseList(obj, Plan.class);

                showPlans(list);
            }

        } catch (Exception e) {
            // Parse errors are only printed, so a bad body leaves the previous list on screen.
            e.printStackTrace();
        }
    }

    /**
     * 计划列表绑定
     */
    private void showPlans(ArrayList<Plan> datas) {
        // The adapter is created on the first result and then reused. Later loads replace its data
        // through updateDataSet instead of setting a new adapter on the ListView.
        if (adapter == null) {
            adapter = new PlanAdapter<Plan>(datas, context, 1);
            lvList.setAdapter(adapter);
        } else
            adapter.updateDataSet(datas);

    }


    @Override
    public void onClick(View v) {
    }

}
