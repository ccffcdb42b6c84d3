/*
 * Hosts a list view bound to a TimelineAdapter created with no data in initView. It loads eagerly,
 * since isLazyLoad returns false, and it registers no listeners or click actions.
 */
package com.lorletor.user.mine.fragment;

import android.view.View;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.mine.adapter.TimelineAdapter;

public class FriendDetailFragment extends BaseFragment {
   @ViewId(R.id.FragmentFriendDetail_listView)
   private ListView listView;

   private TimelineAdapter adapter;

   /**
    * Takes no arguments, so the fragment has no bundle to read from.
    */
   public static FriendDetailFragment newInstance() {
      FriendDetailFragment f = new FriendDetailFragment();
      return f;
   }

   @Override
   protected boolean isLazyLoad() {
      return false;
   }

   @Override
   protected void initView() {
      adapter = new TimelineAdapter(null, mContext);
      listView.setAdapter(adapter);
   }

   @Override
   protected void initListener() {

   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_friend_detail;
   }

   @Override
   public void onClick(View v) {

   }

}
