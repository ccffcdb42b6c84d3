/*
 * Builds the chat fragment for a session and passes the session as its "SessionItem" parcelable
 * argument. A session whose opposite name marks a super group or a chat room gets a
 * ChatGroupFragment; any other session gets a ChatFragment. A null session yields a ChatFragment
 * with a null argument.
 */
package com.lorletor.user.msgcenter.im.util;

import android.content.Context;
import android.os.Bundle;

import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.msgcenter.im.ChatFragment;
import com.lorletor.user.msgcenter.im.ChatGroupFragment;
import com.ixrelor.imkit.entity.SessionItem;

public class ChatFragmentFactory extends Navigator {
    public static BaseFragment createFragment(Context context,  SessionItem sessionItem) {
        BaseFragment fragment ;
        if (DeviceInfo.isSuperGroup(sessionItem) || DeviceInfo.isChatRoom(sessionItem)) {
            fragment = new ChatGroupFragment();
        } else {
            fragment = new ChatFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("SessionItem", sessionItem);
        fragment.setArguments(bundle);

        return fragment;
    }
}
