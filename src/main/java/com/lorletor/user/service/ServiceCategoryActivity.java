/*
 * Loads the service categories from the server and shows them in a vertical RecyclerView, where
 * tapping one opens the service list for that category. init() has to run before initData(),
 * because it builds the callback that the category request reports to. A SUCCESS reply is parsed
 * into ServiceCategory objects and passed to the adapter. The adapter is created on the first load
 * and afterwards only given new data.
 */
package com.lorletor.user.service;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UserApplication;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.service.adapter.ServiceCategoryAdapter;
import com.lorletor.user.service.model.ServiceCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: 服务分类页
 */
public class ServiceCategoryActivity extends BaseActivity {

    @ViewId(R.id.rv_category_list)
    private RecyclerView rvList;
    private ServiceCategoryAdapter adapter;
    private List<ServiceCategory> categories;
    private ResponseCallback categoryCallback;


    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // Depends on categoryCallback having been built in init(); the result arrives through that
        // callback.
        ServiceApi.getServiceCategory(categoryCallback);
    }

    @Override
    protected void init() {
        UserApplication.getInstance().addActivity(this);
        viewHeadBar.setTitle(R.string.title_servicecategory);
        categoryCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String code, String desc) {
                // Replies with any other code are dropped without a message; only a failed request
                // shows a toast.
                if ("SUCCESS".equals(code)) {
                    onCategoriesLoaded(data);
                }
            }

            @Override
            public void OnFail(String code, String desc) {
                ToastUtil.show("亲，网络好像出现了问题");
            }
        };
        // RecyclerView lays out no rows without a layout manager, so a vertical one is set here.
        LinearLayoutManager manager = new LinearLayoutManager(thisContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(manager);
    }

    /**
     * 解析服务分类数据
     *
     * @param data --json数据
     */
    private void onCategoriesLoaded(String data) {
        // The whole reply body is parsed as a JSON array of categories; if parsing gives null, the
        // list on screen is left unchanged.
        categories = com.lorletor.user.common.util.JsonUtil.fromJson(data,
                new TypeReference<ArrayList<ServiceCategory>>() {
                });
        if (categories != null) {
            updateCategories(categories);
        }
    }

    private void updateCategories(final List<ServiceCategory> list) {
        if (adapter == null) {
            adapter = new ServiceCategoryAdapter(thisContext, list);
            // A tapped position is looked up in the list given here, and that category's id and
            // name are used to open its service list.
            adapter.setSelectionListener(new SelectionListener() {
                @Override
                public void onSelect(int position) {
                    ServiceCategory item = list.get(position);
                    Navigator.openServiceListByCategory(thisContext,
                            item.categoryId, item.categoryName);
                }
            });
            rvList.setAdapter(adapter);
        } else {
            // Later loads reuse the existing adapter and only replace its data.
            adapter.setData(list);
        }
    }


    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_servicecategory;
    }

    @Override
    public void onClick(View v) {

    }
}
