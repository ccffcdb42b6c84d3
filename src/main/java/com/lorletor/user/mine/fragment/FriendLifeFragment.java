/*
 * Friend tab that embeds a LifeFragment in fl_life_item. It passes the friend's
 * relationUserDet.userId under the key "userId" rather than "patientId", and passes no isWrite
 * flag. Both initView and bindFriend rebuild the child the same way, from the "bean" argument and
 * the given bean respectively.
 */
package com.lorletor.user.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.record.fragment.LifeFragment;

public class FriendLifeFragment extends BaseFriendItemFragment {
   private FragmentManager childFragmentManager;
   private LifeFragment lifeFragment;

   private FriendBean bean;

   @Override
   public void bindFriend(FriendBean bean) {
      this.bean = bean;

      // Fetched again here, so bindFriend does not depend on initView having set this field first.
      childFragmentManager = getChildFragmentManager();
      lifeFragment = new LifeFragment();

      Bundle bundle = new Bundle();
      bundle.putString("userId", this.bean.relationUserDet.userId);
      lifeFragment.setArguments(bundle);
      // replace leaves exactly one LifeFragment in the container after each bind.
      childFragmentManager.beginTransaction().replace(R.id.fl_life_item, lifeFragment).commit();
   }

   @Override
   protected boolean isLazyLoad() {
      return false;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_life_item;
   }

   @Override
   protected void initView() {
      // Requires a FriendBean under the "bean" argument with a non-null relationUserDet.
      bean = (FriendBean) getArguments().getSerializable("bean");

      childFragmentManager = getChildFragmentManager();
      lifeFragment = new LifeFragment();

      Bundle bundle = new Bundle();
      bundle.putString("userId", bean.relationUserDet.userId);
      lifeFragment.setArguments(bundle);
      childFragmentManager.beginTransaction().replace(R.id.fl_life_item, lifeFragment).commit();
   }

   @Override
   protected void initListener() {

   }

   @Override
   public void onClick(View v) {

   }

}
