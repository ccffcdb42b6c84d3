/*
 * Friend tab that embeds a read-only MedicineFragment (isWrite false) in fl_friend_item, keyed by
 * patientId, which is the friend's relationUserDet.userId. initView builds the first child from
 * the "bean" argument. bindFriend swaps in a fresh child for another friend.
 */
package com.lorletor.user.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.healthcenter.fragment.MedicineFragment;
import com.lorletor.user.mine.bean.FriendBean;

/**
 * 好友管理 --服药信息
 * 
 */
public class FriendDrugFragment extends BaseFriendItemFragment {
   /**
    * Set only in initView. bindFriend uses it without fetching it, so bindFriend must run after
    * initView.
    */
   private FragmentManager childFragmentManager;
   private MedicineFragment medicineFragment;

   private FriendBean bean;

   @Override
   public void bindFriend(FriendBean bean) {
      this.bean = bean;
      medicineFragment = new MedicineFragment();

      Bundle bundle = new Bundle();
      // relationUserDet must be non-null for the patientId lookup.
      bundle.putString("patientId", this.bean.relationUserDet.userId);
      bundle.putBoolean("isWrite", false);
      medicineFragment.setArguments(bundle);
      // replace, not add, keeps a single child in the container when a new friend is bound.
      childFragmentManager.beginTransaction().replace(R.id.fl_friend_item, medicineFragment).commit();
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
      // The arguments must carry a Serializable FriendBean under "bean"; without them this cast
      // and the lookups below fail.
      bean = (FriendBean) getArguments().getSerializable("bean");

      childFragmentManager = getChildFragmentManager();
      medicineFragment = new MedicineFragment();

      Bundle bundle = new Bundle();
      bundle.putString("patientId", bean.relationUserDet.userId);
      bundle.putBoolean("isWrite", false);
      medicineFragment.setArguments(bundle);
      childFragmentManager.beginTransaction().replace(R.id.fl_friend_item, medicineFragment).commit();
   }

   @Override
   protected void initListener() {

   }

   @Override
   public void onClick(View v) {

   }
}
