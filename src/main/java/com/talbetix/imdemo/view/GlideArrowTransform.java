/*
 * A Glide bitmap transformation that scales the source to the requested size and clips it to a
 * chat-bubble shape: a rounded rectangle with a triangular arrow on the left or right edge.
 * transform stretches the source with a matrix and then hands it to drawArrow. drawArrow paints
 * the bubble shape in a solid color and draws the scaled bitmap over it with SRC_IN, so only
 * pixels inside the shape keep the image. The direction field picks the arrow side and defaults to
 * left.
 */
package com.talbetix.imdemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideArrowTransform extends BitmapTransformation {

	public static enum ArrowDirect {
		left, right
	}

	/**
	 * All geometry is in raw pixels: the arrow is 20 px wide, its base runs from y 40 to y 70, and
	 * its tip is at y 55.
	 */
	private int arrowWidth = 20;
	private int arrowTop = 40;
	/**
	 * These are derived from arrowTop in declaration order, so arrowMiddle is 55 and arrowBottom
	 * is 70.
	 */
	private int arrowMiddle = arrowTop + 15;
	private int arrowBottom = arrowMiddle + 15;
	private int cornerRadius = 15;

	private ArrowDirect direction = ArrowDirect.left;

	public GlideArrowTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		Bitmap bitmap = null;
		if (source != null) {
			float srcWidth = source.getWidth();
			float srcHeight = source.getHeight();
			float w = outWidth;
			float h = outHeight;

			Matrix m = new Matrix();
			// x and y are scaled independently, so the aspect ratio is not kept; for example, a
			// 200x100 source scaled to 100x100 uses factors 0.5 and 1.0.
			m.postScale(w / srcWidth, h / srcHeight);
			Bitmap tmpBmp = Bitmap.createBitmap(source, 0, 0, (int) srcWidth, (int) srcHeight, m, true);
			// When source is null, bitmap stays null and is returned as is.
			bitmap = drawArrow(tmpBmp, direction);
		}
		return bitmap;
	}

	@Override
	public String getId() {
		// Glide uses this id in cache keys; it is only the class name and does not include
		// direction.
		return getClass().getName();
	}

	/**
	 * 设置箭头方向
	 * 
	 * @param direction
	 */
	public void setDirection(ArrowDirect direction) {
		this.direction = direction;
	}

	/**
	 * 添加箭头
	 * 
	 * @param bmp
	 * @param direction
	 * @return
	 */
	public Bitmap drawArrow(Bitmap bmp, ArrowDirect direction) {
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		paint.setAntiAlias(true);
		// Clears the output to fully transparent so that everything outside the bubble stays empty
		// after SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		// 画三角形 - 箭头
		paint.setColor(Color.BLUE);
		if (direction == ArrowDirect.right) {
			// For a right arrow, the body leaves arrowWidth px free on the right; a 100 px wide
			// bitmap gets a body from x 0 to 80 and an arrow tip at x 100.
			canvas.drawRoundRect(new RectF(0, 0, bmp.getWidth() - arrowWidth, bmp.getHeight()), cornerRadius,
					cornerRadius, paint);
			Path path = new Path();
			path.moveTo(bmp.getWidth() - arrowWidth, arrowTop);
			path.lineTo(bmp.getWidth(), arrowMiddle);
			path.lineTo(bmp.getWidth() - arrowWidth, arrowBottom);
			path.lineTo(bmp.getWidth() - arrowWidth, arrowTop);
			canvas.drawPath(path, paint);
		}

		if (direction == ArrowDirect.left) {
			// For a left arrow, the body starts at x arrowWidth and the arrow tip touches x 0.
			canvas.drawRoundRect(new RectF(arrowWidth, 0, bmp.getWidth(), bmp.getHeight()), cornerRadius, cornerRadius,
					paint);
			Path path = new Path();
			path.moveTo(arrowWidth, arrowTop);
			path.lineTo(0, arrowMiddle);
			path.lineTo(arrowWidth, arrowBottom);
			path.lineTo(arrowWidth, arrowTop);
			canvas.drawPath(path, paint);
		}

		// SRC_IN keeps bitmap pixels only where the blue shape already has alpha, so the blue
		// itself never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination rectangles are equal, so this step draws with no further scaling.
		canvas.drawBitmap(bmp, rect, rect, paint);
		return output;
	}

}
