/*
 * A popup that shows one image loaded by Glide from a URL. The image fills the window with 25 dp
 * of padding on each side, and a tap on it dismisses the popup.
 */
package com.lorletor.user.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorletor.user.UI.AnchoredPopupWindow;

public class SingleImageDialog extends AnchoredPopupWindow {

    private ImageView imageView;

    public SingleImageDialog(Activity activity, String imageUrl) {
        super(activity);

        imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // dp2px reads density through imageView, so the view must be created before this call.
        int pading = dp2px(25);
        imageView.setPadding(pading, pading, pading, pading);
        setContentView(imageView);

        Glide.with(activity).load(imageUrl).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleImageDialog.this.dismiss();
            }
        });
    }

    /**
     * Rounds to the nearest pixel; for example, 25 dp at density 3 gives 75.5, which becomes 75.
     */
    private int dp2px(float dp) {
        final float scale = imageView.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
