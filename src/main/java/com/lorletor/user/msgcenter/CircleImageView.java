/*
 * Adds no behaviour to CircularImage; the three constructors pass straight through to it so the
 * view can be built in code or inflated from XML.
 */
package com.lorletor.user.msgcenter;

import android.content.Context;
import android.util.AttributeSet;

import com.lorletor.core.ui.CircularImage;

/**
 * 圆形头像
 */
public class CircleImageView extends CircularImage {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
