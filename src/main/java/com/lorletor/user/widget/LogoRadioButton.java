/*
 * A radio button that, once checked and given a logo, replaces its own drawing with a composed
 * background bitmap. That bitmap holds a gray circle drawable, the logo clipped to that shape, and
 * an overlay inset by 1 dp. It is cached in logoBackground and dropped whenever the size or the
 * logo changes. When the button is unchecked or has no logo, it removes any background and draws
 * as a normal radio button. Below API 16 it always draws normally.
 */
package com.lorletor.user.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorletor.user.R;

public class LogoRadioButton extends AppCompatRadioButton {

    private Bitmap logoBitmap;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable grayBackground;
    private Drawable overlayDrawable;
    private Drawable logoBackground;
    private int viewWidth;
    private int viewHeight;

    public LogoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        // SRC_IN keeps logo pixels only where the gray drawable has already painted, so the logo
        // takes that drawable's shape.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        grayBackground = getResources().getDrawable(R.drawable.bg_circle_gray);
        overlayDrawable = getResources().getDrawable(R.drawable.bg_0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The cached bitmap matches the old size, so it must be rebuilt.
        logoBackground = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setBackground(Drawable) exists only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // In this branch super.onDraw is skipped, so the button mark and text are not drawn
            // and only the composed background shows.
            if (isChecked() && logoBitmap != null) {
                if (logoBackground == null) {
                    logoBackground = getBgDrawable();
                }
                // The background is compared first, so it is set once rather than on every draw.
                if (getBackground() != logoBackground) {
                    setBackground(logoBackground);
                }
            } else {
                if (getBackground() != null) {
                    setBackground(null);
                }
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @NonNull
    private BitmapDrawable getBgDrawable() {
        // Centres a square whose side equals the height. For example, width 120 and height 80 give
        // padding 20, so the square runs from 20 to 100.
        int pading = (viewWidth - viewHeight) / 2;
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        grayBackground.setBounds(pading, 0, viewWidth - pading, viewHeight);
        grayBackground.draw(c);
        Rect dst = new Rect();
        dst.set(pading, 0, viewWidth - pading, viewHeight);
        c.drawBitmap(logoBitmap, null, dst, bitmapPaint);
        // The overlay sits 1 dp inside the square on every side.
        int stroke = dp2px(1);
        overlayDrawable.setBounds(pading + stroke, stroke, viewWidth - pading - stroke, viewHeight - stroke);
        overlayDrawable.draw(c);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Loads the logo with the disk cache off. Once the bitmap arrives it is stored, the cached
     * background is cleared and a new layout is requested.
     */
    public void setLogoUrl(String logoUrl) {
        Glide.with(getContext())
                .load(logoUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            logoBitmap = resource;
                            logoBackground = null;
                            requestLayout();
                        }
                    }
                });
    }

    private int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
