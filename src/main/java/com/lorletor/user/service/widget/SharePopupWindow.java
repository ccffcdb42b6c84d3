/*
 * Builds a full-screen share popup from popwindow_shareservice and leaves the share actions to
 * subclasses. Taps on the top area or the close icon dismiss it. Each child of the share row is
 * matched by its String tag against shareTags, and a match runs the corresponding abstract method
 * and then dismisses. Setup happens once, from the constructor.
 */
package com.lorletor.user.service.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorletor.user.R;

/**
 * 分享弹窗
 */
public abstract class SharePopupWindow extends PopupWindow {
    private View contentView;
    private ImageView closeButton;
    private LinearLayout shareLayout;
    /**
     * Order matters: indexes 0 to 3 map to shareWechat, shareFriends, shareQrCode and shareLink in
     * the click handler.
     */
    private final String[] shareTags = new String[]{"shareservice_wechat", "shareservice_friend",
            "shareservice_QRcode", "shareservice_link"};
    private Activity activity;

    public SharePopupWindow(Activity context) {
        super(context);
        this.activity = context;
        initView();
    }

    private void initView() {
        contentView = View.inflate(activity, R.layout.popwindow_shareservice, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Filling the screen and taking focus lets the top area act as a tap-to-close backdrop.
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        closeButton = (ImageView) contentView.findViewById(R.id.popwindow_iv_close);
        shareLayout = (LinearLayout) contentView.findViewById(R.id.popwindow_ll_share);
        contentView.findViewById(R.id.popwindow_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // 根据子控件的 tag 分发分享操作
        int childCount = shareLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = shareLayout.getChildAt(i);
            // Every child must carry a String tag: a null tag throws on click, and a tag not in
            // shareTags leaves the popup open with no action.
            final String tag = (String) childAt.getTag();
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share method runs before dismiss, so a subclass still sees the popup
                    // showing while it works.
                    if (tag.equals(shareTags[0])) {
                        shareWechat();
                        dismiss();
                    } else if (tag.equals(shareTags[1])) {
                        shareFriends();
                        dismiss();
                    } else if (tag.equals(shareTags[2])) {
                        shareQrCode();
                        dismiss();
                    } else if (tag.equals(shareTags[3])) {
                        shareLink();
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * 微信分享
     */
    public abstract void shareWechat();

    /**
     * 朋友分享
     */
    public abstract void shareFriends();

    /**
     * 二维码
     */
    protected abstract void shareQrCode();

    /**
     * 链接
     */
    protected abstract void shareLink();
}
