/*
 * Full-screen viewer for one image. It reads a "url" extra and loads it into a zoomable view when
 * the extra is a non-empty, valid URL. Otherwise it shows a bundled default image. Tapping the
 * background layout or the close icon finishes the activity.
 */
package com.lorletor.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.talbetix.imdemo.view.ChatZoomImageView;

/**
 * 类描述：图片拖动缩放
 */
public class DragImageActivity extends BaseActivity {

    @ViewId(R.id.dragImage)
    private ChatZoomImageView dragImageView;
    @ViewId(R.id.activity_drag_image)
    private LinearLayout rlContent;
    @ViewId(R.id.activityDragImage_iv_close)
    private ImageView ivClose;
    private String imageUrl;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_drag_image;
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageUrl = bundle.getString("url");
        }
        // A missing bundle leaves imageUrl null, and isEmpty treats null as empty.
        // URLUtil.isValidUrl rejects text such as "photo.png" that has no scheme, so that case
        // also falls back to the default image.
        if (!TextUtils.isEmpty(imageUrl) && URLUtil.isValidUrl(imageUrl)) {
            dragImageView.setImgUrl(imageUrl);
        } else {
            dragImageView.setImageResource(R.drawable.im_default_image);
        }
        // One listener is shared by the background and the close icon, so both behave the same.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        rlContent.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }


    /**
     * Left empty because clicks go to the local listener created in init.
     */
    @Override
    public void onClick(View v) {

    }

}
