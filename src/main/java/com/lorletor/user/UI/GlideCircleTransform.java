/*
 * Behaves like CircleCrop, but getId returns this subclass's name.
 */
package com.lorletor.user.UI;

import android.content.Context;

/**
 * Glide 圆形裁剪，同 CircleCrop
 */
public class GlideCircleTransform extends CircleCrop {

    public GlideCircleTransform(Context context) {
        super(context);
    }
}
