/*
 * Builds rounded GradientDrawable backgrounds for containers and buttons. Each one is a two-stop
 * gradient of a single colour, so the fill is solid. Corner and stroke sizes are given in dip and
 * turned into pixels by DensityUtil against the passed Context, which is why every method rejects
 * a null Context with IllegalArgumentException.
 */
package com.pingan.bank.apps.epay.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * 通用样式创建类
 */
public class BackgroundFactory {

    /**
     * 通用容器边框背景
     *
     * @param context
     * @return GradientDrawable
     */
    public static GradientDrawable createBorderBackground(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Common BackgroundDrawable Context is null !!!");
        // -1 is 0xFFFFFFFF, opaque white. The container gets 5dip corners and a 1dip light-grey
        // stroke, and the last two setStroke arguments set a 1px dash and a 1px gap.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{-1, -1});
        drawable.setCornerRadius(DensityUtil.dipToPx(context, 5f));
        drawable.setStroke(DensityUtil.dipToPx(context, 1f), Color.parseColor("#cccccc"), 1f, 1f);
        return drawable;
    }

    /**
     * 主题按钮背景
     *
     * @param context
     * @return GradientDrawable
     */
    public static GradientDrawable createActiveButtonBackground(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Button Active BackgroundDrawable Context is null !!!");
        // An opaque orange fill with tighter 2dip corners and the same dashed pale stroke used by
        // the gray button, so the two can swap without the outline changing.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFFFF6600, 0xFFFF6600});
        drawable.setCornerRadius(DensityUtil.dipToPx(context, 2f));
        drawable.setStroke(DensityUtil.dipToPx(context, 1f), Color.parseColor("#ebebef"), 1f, 1f);
        return drawable;
    }

    /**
     * 灰色按钮背景
     *
     * @param context
     * @return GradientDrawable
     */
    public static GradientDrawable createGrayButtonBackground(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Button Disable BackgroundDrawable Context is null !!!");
        // A Color.LTGRAY fill; its corners and stroke match the active button.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.LTGRAY, Color.LTGRAY});
        drawable.setCornerRadius(DensityUtil.dipToPx(context, 2f));
        drawable.setStroke(DensityUtil.dipToPx(context, 1f), Color.parseColor("#ebebef"), 1f, 1f);
        return drawable;
    }

    /**
     * 不可用按钮背景
     *
     * @param context
     * @return GradientDrawable
     */
    public static GradientDrawable createDisabledButtonBackground(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Button Disable BackgroundDrawable Context is null !!!");
        // A pale-blue fill with 5dip corners and, unlike the other buttons, no stroke.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFFADC2DD, 0xFFADC2DD});
        drawable.setCornerRadius(DensityUtil.dipToPx(context, 5f));
        return drawable;
    }

}
