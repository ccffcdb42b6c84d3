/*
 * Round avatar. setAvatar keeps the first character of the name, clears the image and has Glide
 * load the URL through CircleCrop. Until a drawable is set, onDraw draws that character on a blue
 * disc; after that, the image is drawn as usual.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 圆形头像：加载头像图片，图片没有时显示名字的第一个字
 */
public class AvatarView extends ImageView {

    private String initial = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAvatar(String name, String url) {
        // Takes one UTF-16 unit. A null or empty name leaves an empty initial, so only the disc is
        // drawn.
        initial = TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
        // Cleared first so the previous image isn't shown while loading; the initial appears until
        // Glide delivers the new image.
        setImageDrawable(null);
        Glide.with(getContext()).load(url).transform(new CircleCrop(getContext())).into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            paint.setColor(0xFF8FC3EE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(r);
            // The text size equals the radius. Moving the baseline down by half of ascent plus
            // descent centres the glyphs vertically on the disc.
            canvas.drawText(initial, getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        } else {
            super.onDraw(canvas);
        }
    }
}
