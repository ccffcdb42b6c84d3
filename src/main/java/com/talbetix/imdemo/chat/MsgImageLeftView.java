/*
 * Shows an image message in a bubble masked with the left-side background, and opens a swipeable
 * viewer over all image messages in the chat when the image is tapped. setData decodes the content
 * into an attachment object and loads its thumbnail from the IM server, falling back to a default
 * image. The list given to setMessageItemList is what the viewer pages through, so that method
 * must be called before a tap can open anything.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.view.IMImageView;
import com.talbetix.imdemo.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MsgImageLeftView extends MsgBaseView {

    IMImageView ivImg;
    /**
     * Shared chat message list, set from outside; while it is null, taps on the image open
     * nothing.
     */
    List<MessageItem> messageItemList;

    public MsgImageLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageItemList(List<MessageItem> messageItemList) {
        this.messageItemList = messageItemList;
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_img_left;
    }

    @Override
    public void setupView() {
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
        cbSelectMessage = (CheckedTextView) view.findViewById(R.id.cb_select);
        ivImg = (IMImageView) view.findViewById(R.id.iv_img);
        ivImg.setMaskResource(R.drawable.bg_chat_bubble_left);
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);
        nickNameView = (TextView) view.findViewById(R.id.tv_name);
        contentView = ivImg;

        contentView.setOnClickListener(this);
        ivImg.setOnClickListener(this);
    }

    @Override
    public void setData(MessageItem messageItem) {
        super.setData(messageItem);
        AttachMsgContent attachMsgContent = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(), AttachMsgContent.class);
        if (attachMsgContent != null) {
            // The thumbnail URL is the IM server's HTTP address, a fixed path segment and the
            // thumbnail path, loaded at the thumbnail's width and height; content that cannot be
            // decoded shows the default image.
            String url = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + attachMsgContent.getThumbnail();
            ivImg.loadImageWithSize(url, attachMsgContent.getThumbnailWidth(), attachMsgContent.getThumbnailHeight());
        } else {
            ivImg.setImageResource(R.drawable.im_default_min_image);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only image messages are collected, in chat order, and the tapped one is found by
        // reference. Example: with [text, image A, text, image B], tapping B gives [A, B] and
        // position 1. If the tapped item is not in the list, position stays 0.
        if (v == ivImg && messageItemList != null) {
            List<MessageItem> imageItems = new ArrayList<>();
            int position = 0;
            for (MessageItem item : messageItemList) {
                if (item.getType().equals("Image")) {
                    imageItems.add(item);
                    if (item == messageItem) {
                        position = imageItems.size() - 1;
                    }
                }
            }
            if (position < 0 ) position = 0;
            Intent intent = new Intent(getContext(), ViewPagerActivity.class);
            // The filtered list goes to ViewPagerActivity as Parcelable extras under
            // "messageItem", with the start index under "position".
            intent.putParcelableArrayListExtra("messageItem", (ArrayList<? extends Parcelable>) imageItems);
            intent.putExtra("position", position);
            getContext().startActivity(intent);

        }
    }
}
