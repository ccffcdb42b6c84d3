/*
 * Binds one message into its MsgBaseView and decides whether that row shows a time header, using
 * its own creation date and the previous message's. Times are compared in whole seconds, and alert
 * messages about group changes never show a header.
 */
package com.talbetix.imdemo.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixrelor.imkit.entity.MessageItem;

public class ChatItemViewHolder extends RecyclerView.ViewHolder
{
    public MsgBaseView baseView;
    public ImageView ivHead;
    public View llContent;
    private int viewType;

    public ChatItemViewHolder(View itemView, int viewType)
    {
        super(itemView);
        this.viewType = viewType;
        // The item view is the MsgBaseView that ChatAdapter built. The avatar and content views
        // are taken from it once, here.
        baseView = (MsgBaseView) itemView;
        ivHead = baseView.avatarView;
        llContent = baseView.contentView;

    }

    public void setData(MessageItem beforeItem, MessageItem currentItem)
    {
        baseView = (MsgBaseView) itemView;
        baseView.setData(currentItem);

        long beforeCreateTime = 0;
        long createTime = currentItem.getCreateDate();
        if (beforeItem == null)
        {
            if (createTime / 1000 > 0 &&  !isHideMessage(currentItem))
                baseView.setMessageTime(currentItem.getMsgId());
            else
                baseView.dismissMessageTime();
        } else
        {
            beforeCreateTime = beforeItem.getCreateDate();

            if (beforeCreateTime / 1000 > 0 && createTime / 1000 > 0 && ! isHideMessage(currentItem))
            {
                // A header shows only when more than two minutes separate the messages. For
                // example, 1,000,000 ms before and 1,130,000 ms now gives 1000 + 120 < 1130, so it
                // shows; 1,100,000 ms now does not. The time displayed comes from the message id,
                // not the create date.
                if (beforeCreateTime / 1000 + 2 * 60 < createTime / 1000)
                    baseView.setMessageTime(currentItem.getMsgId());
                else
                    baseView.dismissMessageTime();
            } else
                baseView.dismissMessageTime();
        }
    }

    public void setIsGroup()
    {
        baseView.setIsGroup();
    }

    /**
     * True only for Alert messages whose content contains either of the two fixed phrases.
     */
    private boolean isHideMessage(MessageItem item)
    {
        if (item != null && item.getType().equals("Alert") && (item.getContent().contains("修改群") || item.getContent().contains("群组")))
            return true;
        return false;
    }
}
