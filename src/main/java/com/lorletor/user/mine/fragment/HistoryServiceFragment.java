/*
 * Shows the user's services as a paged list of 20 per request, filtered to the status codes "2",
 * "3", "4" and "6". initView configures the empty page, the gestures and the status filter.
 * initListener builds the shared callback and sends the first request, so it depends on initView
 * having run. Pull-down sets refresh and reloads from offset 0; scroll loading appends from the
 * current offset. parseServices merges each page, recomputes offset and hasMoreData, and
 * updateList chooses between the empty page and the adapter.
 */
package com.lorletor.user.mine.fragment;

import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.adapter.ServicesAdapter;
import com.lorletor.user.service.model.PatientService;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryServiceFragment extends BaseFragment {
   @ViewId(R.id.default_page)
   private UserDefaultPage defaultPageView;

   /** 下拉刷新控件 */
   @ViewId(R.id.pullToRefreshList)
   private PullToRefreshListView pullToRefreshListView;

   /** 服务列表视图 */
   private ListView listView;

   /** 服务列表适配器 */
   private ServicesAdapter adapter;

   /** 服务列表 */
   private ArrayList<PatientService> services = new ArrayList<PatientService>();

   /**
    * Number of services held so far, sent as the start index of the next page.
    */
   private int offset = 0;
   /**
    * True means the next successful page replaces the list; false means it is appended. It starts
    * true, so the first reply replaces the list.
    */
   private boolean refresh = true;

   private ResponseCallback requestCallback;

   /**
    * Status filter sent with every request. It is built at the end of initView and read by the
    * first request in initListener.
    */
   private JSONArray serviceStatuses;

   @Override
   protected int getLayoutId() {
      return R.layout.pull_torefreshlist;
   }

   @Override
   protected void initView() {
      defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_service, "您还没订购过服务哦", "", "订购服务");
      defaultPageView.setActionListener(new DefaultPageActionListener() {

         @Override
         public void onAction() {
            // The empty page's action button opens the shop mall.
            Navigator.openShopMall(getActivity());
         }
      });
      // The pull-up gesture is off; more pages load by scrolling to the bottom, which reaches
      // onPullUpToRefresh.
      pullToRefreshListView.setPullLoadEnabled(false);
      pullToRefreshListView.setScrollLoadEnabled(true);
      pullToRefreshListView.setPullRefreshEnabled(true);

      listView = pullToRefreshListView.getRefreshableView();
      pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
         @Override
         public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh = true;
            offset = 0;
            // Pull-down resets the offset so the reply, with refresh true, replaces the whole
            // list.
            ServiceApi.getMyUserServicesPage(requestCallback, serviceStatuses, offset, 20);
         }

         @Override
         public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh = false;
            // Keeps the current offset, so the request asks for the next 20 items after those
            // already shown.
            ServiceApi.getMyUserServicesPage(requestCallback, serviceStatuses, offset, 20);
         }
      });

      serviceStatuses = new JSONArray();
      serviceStatuses.put("2");
      serviceStatuses.put("3");
      serviceStatuses.put("4");
      serviceStatuses.put("6");
   }

   @Override
   protected boolean isLazyLoad() {
      return false;
   }

   @Override
   protected void initListener() {
      requestCallback = new ResponseCallback(mContext) {

         @Override
         public void OnSucess(String content, String code, String resultMsg) {
            // Both indicators are stopped on every reply, because one callback serves both
            // directions.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            if ("SUCCESS".equals(code)) {
               parseServices(content);
            } else {
               // A non-SUCCESS reply, like a failure, re-enables loading so that scrolling can
               // retry.
               pullToRefreshListView.setHasMoreData(true);
            }
         }

         @Override
         public void OnFail(String status, String info) {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            pullToRefreshListView.setHasMoreData(true);
         }
      };
      ServiceApi.getMyUserServicesPage(requestCallback, serviceStatuses, offset, 20);
   }

   private void parseServices(String content) {
      try {
         JSONObject json = new JSONObject(content);
         int count = json.optInt("count");
         // The reply is parsed twice: once for "count", the server's total, and once for "list",
         // the current page.
         ArrayList<PatientService> data = JsonUtil.fromJson(new JSONObject(content).optString("list"),
               new TypeReference<ArrayList<PatientService>>() {
               });
         // An empty or missing page leaves the current list untouched in both modes.
         if (data != null && data.size() > 0) {
            if (refresh) {
               services = data;
            } else {
               if (services == null) {
                  services = data;
               } else {
                  services.addAll(data);
               }
            }
         }
         if (services == null) {
            services = new ArrayList<PatientService>();
         }

         // Worked example: count 45 with pages of 20, 20 and 5 gives offsets of 20, 40 and 45.
         // Loading stops after the third page, because 45 is not greater than 45.
         offset = services.size();
         if (count > offset) {
            pullToRefreshListView.setHasMoreData(true);
         } else {
            pullToRefreshListView.setHasMoreData(false);
         }

         updateList();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** 更新服务列表 */
   private void updateList() {
      // With no items, the empty page and its order-service action are shown instead of the list.
      if (services == null || services.size() <= 0) {
         defaultPageView.showFirstEmptyPage();
      } else {
         // The adapter is created once; later updates reuse it through updateDataSet.
         if (adapter == null) {
            adapter = new ServicesAdapter(services, getActivity());
            listView.setAdapter(adapter);
         } else {
            adapter.updateDataSet(services);
         }

         defaultPageView.showContent();
      }
   }

   @Override
   public void onClick(View v) {
      // Only tv_more_service is handled; it opens the shop mall.
      switch(v.getId()) {
         case R.id.tv_more_service:
            Navigator.openShopMall(mContext);
            break;
      }
   }

}
