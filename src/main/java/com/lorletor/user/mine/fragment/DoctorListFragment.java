/*
 * Shows a paged, pull-to-refresh list of favourite doctors. Setup wires the retry action, the
 * gestures and one shared response callback, then starts the first load. Each request goes through
 * loadDoctors. Its flag decides whether the list is cleared and the offset reset to 0, or whether
 * the next page is fetched from the current offset. Replies go to onListLoaded, which appends to
 * the shared doctors list, recomputes the offset and hasMoreData, and pushes the list to the
 * adapter through refreshAdapter.
 */
package com.lorletor.user.mine.fragment;

import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.common.api.OrgTeamApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.fragment.PullListFragment;
import com.lorletor.user.jujk.famousteam.model.Doctor;
import com.lorletor.user.mine.adapter.DoctorAdapter;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pull-to-refresh list of favourite doctors for the "userId" argument, or for the logged-in user when
 * none is given.
 */
public class DoctorListFragment extends PullListFragment {
   /**
    * Accumulated list shared with the adapter and used by item clicks. The first loadDoctors(true)
    * creates it, each later true call clears it, and each successful page appends to it.
    */
   private ArrayList<Doctor> doctors;
   private String userId;

   /** 列表的偏移量 */
   private int offset = 0;
   /**
    * A single callback reused by every page request. It is built before the first loadDoctors call
    * at the end of initListener, because loadDoctors passes it straight to the API.
    */
   private ResponseCallback requestCallback;
   private DoctorAdapter adapter;

   @Override
   public void initListener() {
      super.initListener();
      defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_focus, "什么都没有关注过", "", "");
      // Retrying from the error page performs a full reload from offset 0, not a next-page fetch.
      defaultPageView.setBadActionListener(new BadActionListener() {

         @Override
         public void onBadAction() {
            loadDoctors(true);
         }
      });
      // Read before the first request so that the first page already targets the given user.
      Bundle arguments = getArguments();
      if (arguments != null) {
         userId = arguments.getString("userId", null);
      }

      // Pull-up calls loadDoctors(true), which clears the list and reloads from offset 0.
      // Pull-down calls loadDoctors(false), which requests the next page from the current offset.
      setListener(new ListActionListener() {

         @Override
         public void onPullUp(PullToRefreshListView pullListView) {
            loadDoctors(true);
         }

         @Override
         public void onPullDown(PullToRefreshListView pullListView) {
            loadDoctors(false);
         }

         @Override
         public void onItemClick2(View view, int position) {
            // The click position indexes straight into doctors, so the adapter must show that same
            // list in the same order.
            Doctor doctor = doctors.get(position);
            Navigator.openDoctorDetail(mContext, doctor.staffId);
         };

      });

      requestCallback = new ResponseCallback(mContext) {

         @Override
         public void OnSucess(String content, String code, String resultMsg) {
            // Replies whose code is not "SUCCESS" are ignored and leave the list and page state as
            // they were.
            if ("SUCCESS".equals(code)) {
               onListLoaded(content);
            }
         }

         @Override
         public void OnFail(String status, String info) {
            // A status of "4" shows the network-error page; any other failure shows the generic
            // error page.
            if ("4".equals(status)) {
               defaultPageView.showNetworkError();
            } else {
               defaultPageView.showError();
            }
         }
      };

      loadDoctors(true);
   }

   /**
    * The reply's "count" is the total number of favourites and "list" is the current page. A
    * missing count reads as 0, which shows the empty page and stops further loading.
    */
   private void onListLoaded(String content) {
      try {

         JSONObject json = new JSONObject(content);
         int count = json.optInt("count");
         if (count == 0) {
            getPullListView().setHasMoreData(false);
            defaultPageView.showFirstEmptyPage();
         } else {
            defaultPageView.showContent();
            JSONArray jsonArray = json.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
               if (doctors == null) {
                  doctors = new ArrayList<Doctor>();
               }
               ArrayList<Doctor> list = JsonUtil.fromJson(jsonArray.toString(), new TypeReference<ArrayList<Doctor>>() {
               });
               doctors.addAll(list);
            }

            // Worked example: count 25 with pages of 10, 10 and 5 gives offsets of 10, 20 and 25.
            // hasMoreData stays true until the last page, because 25 is not greater than 25.
            if (doctors == null) {
               offset = 0;
            } else {
               offset = doctors.size();
            }

            if (count > doctors.size()) {
               getPullListView().setHasMoreData(true);
            } else {
               getPullListView().setHasMoreData(false);
            }
         }
         // Runs on the empty branch as well, so an emptied list still reaches the adapter.
         refreshAdapter();

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The adapter is created once with the doctors reference; later calls only push the same list
    * through updateDataSet.
    */
   private void refreshAdapter() {
      if (adapter == null) {
         adapter = new DoctorAdapter(doctors, mContext);
         getListView().setAdapter(adapter);
      } else {
         adapter.updateDataSet(doctors);
      }
   }

   private void loadDoctors(boolean loadMore) {
      // Clearing and pushing the empty list right away blanks the visible rows before the reload
      // reply arrives. Any error from the adapter update is only printed.
      if (loadMore) {
         offset = 0;
         if (doctors == null) {
            doctors = new ArrayList<Doctor>();
         } else {
            doctors.clear();
            try {
               if (adapter != null) {
                  adapter.updateDataSet(doctors);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      // Uses the "userId" argument when one was given; otherwise it falls back to the inherited
      // userId field.
      if (userId == null) {
         OrgTeamApi.getFavoriteStaffList(requestCallback, super.userId, offset);
      } else {
         OrgTeamApi.getFavoriteStaffList(requestCallback, userId, offset);
      }
   }
}
