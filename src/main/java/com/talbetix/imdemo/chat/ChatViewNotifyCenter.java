/*
 * Static relay from message views to one chat screen. Views call notify with a message and one of
 * the TYPE_ codes, and the single registered listener receives it. Setting a listener replaces any
 * earlier one, notify does nothing while none is set, and removeListener clears it.
 */
package com.talbetix.imdemo.chat;

import com.ixrelor.imkit.entity.MessageItem;

public class ChatViewNotifyCenter
{
    public static final int TYPE_RESEND = 1;
    public static final int TYPE_HEAD_CLICK = 2;
    public static final int TYPE_HEAD_LONG_CLICK = 3;

    public static OnChatViewNeedNotify listener;

    public static void setOnChatViewNeedNotify(OnChatViewNeedNotify listener)
    {
        ChatViewNotifyCenter.listener = listener;
    }

    public static void notify(MessageItem currentItem, int type)
    {
        if (listener != null)
        {
            listener.notify(currentItem, type);
        }
    }

    public static void removeListener()
    {
        listener = null;
    }

    public interface OnChatViewNeedNotify
    {
        void notify(MessageItem currentItem, int type);
    }
}
