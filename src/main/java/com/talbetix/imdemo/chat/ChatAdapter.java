/*
 * Feeds chat messages into a RecyclerView, one bubble view per message. getItemViewType asks
 * MessageUtil for each message's type and turns receipt events into plain text bubbles;
 * onCreateViewHolder then builds the view for that type. onBindViewHolder gives each holder the
 * previous and the current message so it can decide on a time header, then sets or clears the
 * long-press menu on the bubble. Group mode and the menu listener are set from outside and apply
 * to every later bind.
 */
package com.talbetix.imdemo.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.user.common.util.JsonUtil;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.talbetix.imdemo.MessageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatItemViewHolder>
{
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder. Each
     * message kind has a LEFT and a RIGHT variant.
     */
    public final static int TYPE_MSG_TEXT_LEFT = 1;
    public final static int TYPE_MSG_TEXT_RIGHT = 2;
    public final static int TYPE_MSG_IMAGE_LEFT = 3;
    public final static int TYPE_MSG_IMAGE_RIGHT = 4;
    public final static int TYPE_MSG_AUDIO_LEFT = 5;
    public final static int TYPE_MSG_AUDIO_RIGHT = 6;
    public final static int TYPE_MSG_EVENT_LEFT = 7;
    public final static int TYPE_MSG_EVENT_RIGHT = 8;
    public final static int TYPE_MSG_NEWS_LEFT = 9;
    public final static int TYPE_MSG_NEWS_RIGHT = 16;
    public final static int TYPE_MSG_ALART = 256;

    /**
     * Held by reference, not copied. Callers change this list and notify the adapter, and the
     * image views receive the same list.
     */
    private List<MessageItem> messageItemList;
    private OnChangeSelectMessageListener onChangeSelectMessageListener;
    private OnItemMenuListener onItemMenuListener;
    private List<MessageItem> listSelectMessageItem = new ArrayList<>();
    /**
     * Once setIsGroup sets it, it is never cleared, so every holder bound afterwards is switched
     * to group mode.
     */
    private boolean isGroup = false;

    public ChatAdapter(List<MessageItem> messageItemList)
    {
        this.messageItemList = messageItemList;
    }

    @Override
    public ChatItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        MsgBaseView msgBaseView;
        switch (viewType)
        {
            case TYPE_MSG_TEXT_LEFT:
                msgBaseView = new MsgTextLeftView(parent.getContext(), null);
                break;
            case TYPE_MSG_TEXT_RIGHT:
                msgBaseView = new MsgTextRightView(parent.getContext(), null);
                break;
            case TYPE_MSG_IMAGE_LEFT:
                // Image views get the whole message list, the same reference this adapter holds.
                msgBaseView = new MsgImageLeftView(parent.getContext(), null);
                ((MsgImageLeftView) msgBaseView).setMessageItemList(messageItemList);
                break;
            case TYPE_MSG_IMAGE_RIGHT:
                msgBaseView = new MsgImageRightView(parent.getContext(), null);
                ((MsgImageRightView) msgBaseView).setMessageItemList(messageItemList);
                break;
            case TYPE_MSG_AUDIO_LEFT:
                msgBaseView = new MsgAudioleftView(parent.getContext(), null);
                break;
            case TYPE_MSG_AUDIO_RIGHT:
                msgBaseView = new MsgAudioRightView(parent.getContext(), null);
                break;
            case TYPE_MSG_NEWS_LEFT:
                msgBaseView = new MsgNewsLeftView(parent.getContext(), null);
                break;
            case TYPE_MSG_NEWS_RIGHT:
                msgBaseView = new MsgNewsRightView(parent.getContext(), null);
                break;
            case TYPE_MSG_EVENT_LEFT:
                msgBaseView = new MsgEventLeftView(parent.getContext(), null);
                break;
            case TYPE_MSG_EVENT_RIGHT:
                msgBaseView = new MsgEventRightView(parent.getContext(), null);
                break;
            case TYPE_MSG_ALART:
                msgBaseView = new MsgAlartView(parent.getContext(), null);
                break;
            // Any other type value falls back to a right-hand text view. The holder still records
            // the original type.
            default:
                msgBaseView = new MsgTextRightView(parent.getContext(), null);
                break;
        }
        return new ChatItemViewHolder(msgBaseView, viewType);
    }

    public void setIsGroup()
    {
        isGroup = true;
    }

    @Override
    public void onBindViewHolder(final ChatItemViewHolder holder, final int position)
    {
        if (isGroup)
            holder.setIsGroup();
        // The first row has no previous message and passes null, so the holder decides the time
        // header from this message alone.
        if (position > 0)
        {
            holder.setData(messageItemList.get(position - 1), messageItemList.get(position));
        } else
        {
            holder.setData(null, messageItemList.get(position));
        }
        // Views without a content view get no long-press handling.
        if (holder.llContent != null)
        {
            // The age is computed as (IM time − message id) / 60000 in whole minutes, so the id is
            // treated as a millisecond time. A gap of 119,999 ms gives 1 and keeps the menu;
            // 120,000 ms gives 2 and clears it.
            MessageItem messageItem = messageItemList.get(position);
            // 语音消息发送超过2分钟后不设置长按菜单
            if (messageItem.getType().equals("Audio") && (IMUtil.getIMTime() - messageItem.getMsgId()) / 60000 >= 2)
            {
                // Clearing is needed because holders are recycled and may still carry a listener
                // from an earlier message. The return also skips setting a new one below.
                holder.llContent.setOnLongClickListener(null);
                return;
            }
            holder.llContent.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returns false, leaving the long press unconsumed, when no menu listener is
                    // set or the list is empty. The position used is the one captured at bind
                    // time.
                    return onItemMenuListener != null && !messageItemList.isEmpty() ?
                            onItemMenuListener.onItemMenu(v, position, messageItemList.get(position)) : false;
                }
            });

        }
    }

    @Override
    public int getItemCount()
    {
        return messageItemList == null ? 0 : messageItemList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        MessageItem messageItem = messageItemList.get(position);
        int msgType = MessageUtil.getMessageType(messageItem);
        // Only event messages are checked. If the "type" field of their JSON content is
        // "receiptMsg" in any letter case, they show as a text bubble on the same side.
        if (TYPE_MSG_EVENT_LEFT == msgType)
        {
            String type = JsonUtil.getString(messageItem.getContent(), "type");
            if ("receiptMsg".equalsIgnoreCase(type))
                msgType = TYPE_MSG_TEXT_LEFT;
        } else if (TYPE_MSG_EVENT_RIGHT == msgType)
        {
            String type = JsonUtil.getString(messageItem.getContent(), "type");
            if ("receiptMsg".equalsIgnoreCase(type))
                msgType = TYPE_MSG_TEXT_RIGHT;
        }
        return msgType;
    }

    /**
     * Adds or removes one message from the selection and reports the whole list to the selection
     * listener. It reports only when the selection actually changed, so adding a duplicate or
     * removing an absent item reports nothing.
     */
    private void selectMessageItem(boolean isSelect, MessageItem item)
    {
        if (isSelect)
        {
            if (!listSelectMessageItem.contains(item))
            {
                listSelectMessageItem.add(item);
                if (onChangeSelectMessageListener != null)// 将选中项返回
                {
                    onChangeSelectMessageListener.onSelectMessage(listSelectMessageItem);
                }
            }
        } else
        {
            if (listSelectMessageItem.contains(item))
            {
                listSelectMessageItem.remove(item);
                if (onChangeSelectMessageListener != null)// 将选中项返回
                {
                    onChangeSelectMessageListener.onSelectMessage(listSelectMessageItem);
                }
            }
        }
    }

    public void setOnItemMenuListener(OnItemMenuListener onItemMenuListener)
    {
        this.onItemMenuListener = onItemMenuListener;
    }

    /**
     * Called on a long press of a bubble. Its boolean result is what the long-press handler
     * returns.
     */
    public interface OnItemMenuListener
    {
        boolean onItemMenu(View v, int position, MessageItem item);
    }
    public interface OnChangeSelectMessageListener
    {
        void onSelectMessage(List<MessageItem> listItemSelect);
    }
}
