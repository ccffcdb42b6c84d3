/*
 * Abstract base for the friend detail tabs; each subclass must take a friend record through
 * bindFriend.
 */
package com.lorletor.user.mine.fragment;

import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.mine.bean.FriendBean;

public abstract class BaseFriendItemFragment extends BaseFragment {

   public abstract void bindFriend(FriendBean bean);

}
