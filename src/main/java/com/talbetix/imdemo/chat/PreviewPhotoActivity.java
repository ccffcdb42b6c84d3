/*
 * Shows a single image message full screen and zoomable; the message arrives in the launching
 * intent under "messageItem". init picks the image source in this order: a server file URL built
 * from the IM host, then the file name on the message, then a default drawable. initData wires
 * both a click and a single tap to close the screen.
 */
package com.talbetix.imdemo.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.view.ChatZoomImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PreviewPhotoActivity extends BaseActivity {

    @ViewId(R.id.iv_photo)
    private ChatZoomImageView ivPhoto;

    @Override
    protected void init() {
        // FIT_IF_BIGGER scales images larger than the view down to fit and leaves smaller ones at
        // their own size.
        ivPhoto.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        Intent intent = getIntent();
        MessageItem messageItem = intent.getParcelableExtra("messageItem");

        if (messageItem != null) {
            AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(),
                    AttachMsgContent.class);
            // The server path wins when the content JSON parses and has a non-empty fileUrl; for
            // example, fileUrl "/a.jpg" becomes the IM host + "/launchr/a.jpg".
            if (content != null && !TextUtils.isEmpty(content.getFileUrl())) {
                String url = IMUtil.getInstance().getIMHTTPIP() +
                        "/launchr" + content.getFileUrl();
                ivPhoto.setOriginImage(url);
            } else if (messageItem.getFileName() != null) {
                // Falls back to the file name recorded on the message when there is no server URL.
                ivPhoto.setImgUrl(messageItem.getFileName());
            } else {
                ivPhoto.setImageResource(R.drawable.im_default_image);
            }
        } else {
            ivPhoto.setImageResource(R.drawable.im_default_image);
        }


    }

    @Override
    protected void initData() {

        // Both listeners call onBackPressed, so a tap on the image returns to the previous screen.
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivPhoto.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        onBackPressed();
                    }
                }
        );

    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_preview_photo;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    /**
     * Required by the base class; this screen handles taps through the image listeners instead.
     */
    @Override
    public void onClick(View v) {

    }
}
