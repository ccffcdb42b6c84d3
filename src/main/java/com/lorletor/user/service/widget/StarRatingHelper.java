/*
 * Turns a numeric grade into star images in a LinearLayout, halving it first so that a grade of 10
 * fills all five stars.
 */
package com.lorletor.user.service.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorletor.user.R;
import com.lorletor.user.common.util.AppUtils;

/**
 * 渲染服务中的星星
 */
public class StarRatingHelper {

    public static void renderStars(double rank, LinearLayout llRank) {
        llRank.removeAllViews();
        // Example: rank 7 gives 3.5, so 3 full, 1 half and 1 empty; rank 6.9 gives 3.45, so 3
        // full, 0 half and 2 empty. Above 10, full and half stars can exceed five and a negative
        // empty count adds nothing.
        int fullStars = (int) Math.floor(rank / 2);//求整
        int halfStars = 0;
        Double compare = rank / 2 - fullStars;
        Double half = new Double(0.5);
        if (compare.compareTo(half) >= 0) {
            halfStars = 1;
        } else {
            halfStars = 0;
        }
        int emptyStars = 5 - halfStars - fullStars;
        addStars(llRank, fullStars, R.drawable.icon_38);
        addStars(llRank, halfStars, R.drawable.icon_36);
        addStars(llRank, emptyStars, R.drawable.icon_37);
    }

    private static void addStars(LinearLayout llRank, int count, int resId) {
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(AppUtils.getAppContext());
            imageView.setImageResource(resId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppUtils.dpToPx(16), AppUtils.dpToPx(16));
            // Each star after the first in a group gets a 3dp left margin; the first star of each
            // group gets none.
            if (i != 0) {
                params.leftMargin = AppUtils.dpToPx(3);
            }
            llRank.addView(imageView, params);
        }
    }
}
