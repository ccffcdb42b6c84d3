/*
 * A Glide bitmap transformation that rounds a bitmap's corners without resizing it. The
 * constructor takes the radius in dp and converts it once using the system display density.
 * transform draws a rounded rectangle, filled with a shader of the source, onto a same-size
 * ARGB_8888 bitmap taken from Glide's pool or newly created.
 */
package com.talbetix.imdemo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {

	private float cornerRadius = 0.0f;

	public RoundedCornerTransform(Context context) {
		// The default radius is 4 dp.
		this(context, 4);
	}

	public RoundedCornerTransform(Context context, int dp) {
		super(context);
		// Uses the system resources' density rather than the context's; for example, 4 dp at
		// density 2.0 gives 8 px.
		float px = Resources.getSystem().getDisplayMetrics().density;
		cornerRadius = px * dp;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return roundBitmap(pool, toTransform);
	}

	private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
		if (source == null) {
			return null;
		}
		// Reuses a pooled bitmap of the same size and config when the pool has one, and otherwise
		// allocates a new one.
		Bitmap target = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (target == null) {
			target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		// The rectangle matches the source bounds, so the shader maps source pixels 1:1.
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		return target;
	}

	@Override
	public String getId() {
		// Adding the rounded radius makes transforms with different radii produce different cache
		// ids; for example, 8.0 px appends "8".
		return getClass().getName() + Math.round(cornerRadius);
	}
}
