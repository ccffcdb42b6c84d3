/*
 * Friend tab that embeds a DataH5NumFragment in fl_friend_item for the friend's
 * relationUserDet.userId, with isWrite false. Unlike the sibling tabs, bindFriend keeps the
 * existing child and only passes it the new patient id.
 */
package com.lorletor.user.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.record.fragment.DataH5NumFragment;

/**
 * 测试指标
 * 
 */
public class FriendTestFragment extends BaseFriendItemFragment {
   private FragmentManager childFragmentManager;
   /**
    * Created only in initView, so bindFriend must run after it.
    */
   private DataH5NumFragment dataFragment;
   private FriendBean bean;

   @Override
   public void bindFriend(FriendBean bean) {
      this.bean = bean;
      // Reuses the current child instead of replacing it, so the child is never recreated when a
      // different friend is bound.
      dataFragment.setPatientId(this.bean.relationUserDet.userId);
   }

   @Override
   protected boolean isLazyLoad() {
      return false;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_friend_item;
   }

   @Override
   protected void initView() {
      // Requires a FriendBean under "bean" with a non-null relationUserDet.
      bean = (FriendBean) getArguments().getSerializable("bean");

      childFragmentManager = getChildFragmentManager();
      dataFragment = new DataH5NumFragment();

      Bundle bundle = new Bundle();
      bundle.putString("patientId", bean.relationUserDet.userId);
      bundle.putBoolean("isWrite", false);
      dataFragment.setArguments(bundle);
      childFragmentManager.beginTransaction().replace(R.id.fl_friend_item, dataFragment).commit();
   }

   @Override
   protected void initListener() {

   }

   @Override
   public void onClick(View v) {

   }
}
