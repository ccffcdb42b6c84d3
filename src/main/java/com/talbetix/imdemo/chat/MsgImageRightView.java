/*
 * Shows an image message in a bubble masked with the right-side background, along with the read,
 * failed and sending views that this layout adds. setData decodes the attachment and loads its
 * thumbnail from the IM server, or, when there is no thumbnail path, only sizes the image view to
 * the given dimensions. A tap collects every image message from the list given to
 * setMessageItemList and opens ViewPagerActivity at the tapped image.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class MsgImageRightView extends MsgBaseView {

    private IMImageView ivImg;
    /**
     * Must be set through setMessageItemList before taps open the viewer; while it is null, clicks
     * are ignored.
     */
    List<MessageItem> messageItemList;

    public MsgImageRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageItemList(List<MessageItem> messageItemList) {
        this.messageItemList = messageItemList;
    }

    @Override
    int getLayoutId() {
        return R.layout.item_msg_img_right;
    }

    @Override
    public void setupView() {
        // Also looks up the read marker, failure icon and sending progress bar, which exist only
        // in this layout.
        readView = (TextView) view.findViewById(R.id.tv_read);
        failedView = (ImageView) view.findViewById(R.id.iv_failed);
        ivImg = (IMImageView) view.findViewById(R.id.iv_img);
        ivImg.setMaskResource(R.drawable.bg_chat_bubble_right);
        markView = (ImageView) view.findViewById(R.id.iv_mark_point);
        progressBar = (ProgressBar) view.findViewById(R.id.bar_sending);
        cbSelectMessage = (CheckedTextView) view.findViewById(R.id.cb_select);
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
        contentView = ivImg;
        ivImg.setOnClickListener(this);
    }

    @Override
    public void setData(MessageItem messageItem) {
        super.setData(messageItem);
        AttachMsgContent attachMsgContent = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(), AttachMsgContent.class);
        if (attachMsgContent != null) {
            // Without a thumbnail path no image is loaded; the view is only resized to the
            // thumbnail's width and height, so the bubble keeps its size.
            if (attachMsgContent.getThumbnail() != null) {
                String url = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + attachMsgContent.getThumbnail();
                ivImg.loadImageWithSize(url, attachMsgContent.getThumbnailWidth(), attachMsgContent.getThumbnailHeight());
            } else {
                ivImg.adjustLayoutSize(attachMsgContent.getThumbnailWidth(), attachMsgContent.getThumbnailHeight());
            }
        } else {
            // Content that cannot be decoded into an attachment shows the default image.
            ivImg.setImageResource(R.drawable.im_default_min_image);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tapped message is matched by reference among the image messages only. Example: with
        // [image A, text, image B], tapping A gives position 0 in [A, B]. A tapped item that is
        // not in the list opens the viewer at 0.
        if (v == ivImg && messageItemList != null) {
            List<MessageItem> imageItems = new ArrayList<>();
            int position = 0;
            for (MessageItem item : messageItemList) {
                if (item.getType().equals("Image")) {
                    imageItems.add(item);
                    if(item == messageItem){
                        position = imageItems.size()-1;
                    }
                }
            }
            if (position < 0) position = 0;

            Intent intent = new Intent(getContext(), ViewPagerActivity.class);
            // The filtered list goes as Parcelable extras under "messageItem", with the start
            // index under "position", the same keys the left-side view uses.
            intent.putParcelableArrayListExtra("messageItem", (ArrayList<? extends Parcelable>) imageItems);
            intent.putExtra("position", position);
            getContext().startActivity(intent);
        }
    }
}
