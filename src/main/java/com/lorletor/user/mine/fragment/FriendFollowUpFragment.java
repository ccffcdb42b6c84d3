/*
 * Friend tab that embeds a read-only FollowUpFragment (isWrite false) in fl_friend_item, keyed by
 * patientId from the friend's relationUserDet. initView builds the first child from the "bean"
 * argument. bindFriend replaces it with a fresh child for another friend.
 */
package com.lorletor.user.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.record.fragment.FollowUpFragment;

/**
 * 数字平台问卷填写记录好友查看
 */
public class FriendFollowUpFragment extends BaseFriendItemFragment {
   /**
    * Obtained only in initView, so bindFriend must not be called before initView has run.
    */
   private FragmentManager childFragmentManager;
   private FollowUpFragment followUpFragment;
   private FriendBean bean;

   @Override
   public void bindFriend(FriendBean bean) {
      this.bean = bean;
      followUpFragment = new FollowUpFragment();

      Bundle bundle = new Bundle();
      bundle.putString("patientId", this.bean.relationUserDet.userId);
      bundle.putBoolean("isWrite", false);
      // Only the child built here receives surveyType "1"; the child created in initView gets no
      // surveyType.
      bundle.putString("surveyType", "1");
      followUpFragment.setArguments(bundle);
      // replace swaps out whatever child currently occupies fl_friend_item.
      childFragmentManager.beginTransaction().replace(R.id.fl_friend_item, followUpFragment).commit();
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
      // The arguments must carry a FriendBean under "bean", and its relationUserDet must be
      // non-null.
      bean = (FriendBean) getArguments().getSerializable("bean");

      childFragmentManager = getChildFragmentManager();
      followUpFragment = new FollowUpFragment();

      Bundle bundle = new Bundle();
      bundle.putString("patientId", bean.relationUserDet.userId);
      bundle.putBoolean("isWrite", false);
      followUpFragment.setArguments(bundle);
      childFragmentManager.beginTransaction().replace(R.id.fl_friend_item, followUpFragment).commit();
   }

   @Override
   protected void initListener() {

   }

   @Override
   public void onClick(View v) {

   }

}
