/*
 * Shows a full-screen, transparent share popup and routes taps on its share items to two callbacks
 * that subclasses implement. The constructor inflates the layout and wires every listener at once,
 * so the popup is ready to show as soon as it is built. Tapping the top area, the close icon or a
 * recognised share item dismisses it.
 */
package com.lorletor.user.attendance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorletor.user.R;

public abstract class SharePopupWindow extends PopupWindow {
    private Activity activity;

    public SharePopupWindow(Activity cxt) {
        super(cxt);
        this.activity = cxt;
        initView();
    }

    public abstract void onWechatShare();
    public abstract void onFriendShare();

    private View contentView;
    private LinearLayout shareLayout;
    private ImageView closeButton;
    /**
     * Each child of the share layout is matched against these by its view tag: index 0 calls
     * onWechatShare, index 1 calls onFriendShare.
     */
    private final String[] shareTags = new String[]{ "signshare_wechat", "signshare_friend" };

    private void initView() {
        contentView = View.inflate(activity, R.layout.popwindow_invite_integral, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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

        // Every child of the share row must carry a String tag, and a null tag throws when tapped.
        // A child whose tag matches neither entry gets a listener that does nothing and leaves the
        // popup open.
        int childCount = shareLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View shareItem = shareLayout.getChildAt(i);
            final String tag = (String) shareItem.getTag();
            shareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before dismiss, so a subclass handles the share while the
                    // popup is still showing.
                    if (tag.equals(shareTags[0])) {
                        onWechatShare();
                        dismiss();
                    } else if (tag.equals(shareTags[1])) {
                        onFriendShare();
                        dismiss();
                    }
                }
            });
        }
    }


}
