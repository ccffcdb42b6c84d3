/*
 * Builds the chat fragment for a session. Sessions that IMUtils marks as group or discussion get a
 * ChatGroupFragment, and all others get a ChatFragment. The item travels in the fragment's
 * arguments under the key "SessionItem".
 */
package com.lorletor.user.msgcenter.im.helper;

import android.content.Context;
import android.os.Bundle;

import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.msgcenter.im.ChatFragment;
import com.lorletor.user.msgcenter.im.ChatGroupFragment;
import com.ixrelor.imkit.entity.SessionItem;

public class IMIntentUtils extends IntentUtils {

    public static BaseFragment getChatFragment(Context context, SessionItem item){
        BaseFragment fragment = null;
        if (IMUtils.isGroupMsg(item) || IMUtils.isDiscussionMsg(item)) {
            fragment = new ChatGroupFragment();
        } else {
            fragment = new ChatFragment();
        }
        Bundle arg = new Bundle();
        arg.putParcelable("SessionItem", item);
        fragment.setArguments(arg);
        return fragment;
    }
}
