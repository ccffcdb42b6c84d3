/*
 * An ImageView for chat image messages that shows its content through a nine-patch bubble mask and
 * sizes itself to a fixed width, with the height taken from the image's aspect ratio. initView
 * loads the mask drawable and a DST_IN paint. onSizeChanged renders the mask into a bitmap the
 * size of the view. onDraw draws the image into an offscreen layer and then draws the mask over
 * it, keeping only pixels inside the bubble. The sizing methods set height to maxWidth * h / w,
 * capped at maxHeight, on the existing layout params; loadImageWithSize and setChatLocalImage then
 * load through Glide, and a failed load is replaced by a small centered default image on gray.
 */
package com.talbetix.imdemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorletor.user.R;
import com.ixrelor.imkit.util.IMUtil;

import java.util.HashMap;
import java.util.Map;

public class IMImageView extends ImageView {

	/**
	 * Field initializers run after the View constructor, so getContext() is available here; the
	 * limits are 140 dp by 260 dp.
	 */
	private int maxWidth = dpToPx(140), maxHeight = dpToPx(260);
	/**
	 * onSizeChanged sets these, and onDraw uses them as the layer bounds.
	 */
	private int viewWidth, viewHeight;

	private int defaultResId = R.drawable.im_default_min_image;
	/**
	 * When this is zero, setImgUrl passes no error drawable to Glide.
	 */
	private int errorResId = 0;

	private NinePatchDrawable maskDrawable;
	/**
	 * Stays null until the view first gets a nonzero size.
	 */
	private Bitmap maskBitmap;
	private Paint maskPaint;

	public IMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public IMImageView(Context context) {
		super(context);
		initView();
	}

	public IMImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Until onSizeChanged creates maskBitmap, nothing is drawn, not even the image.
		if (maskBitmap != null) {
			// The layer keeps the DST_IN step confined to this view's own pixels, and alpha 0xFA
			// (250 of 255) makes the result slightly translucent.
			int layerId = canvas.saveLayerAlpha(0, 0, viewWidth, viewHeight, 0xFA, 4);
			super.onDraw(canvas);
			// DST_IN keeps the image only where the mask bitmap is opaque.
			canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
			canvas.restoreToCount(layerId);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Skips zero sizes, which Bitmap.createBitmap rejects, and skips calls where the size has
		// not changed.
		if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
			this.viewWidth = w;
			this.viewHeight = h;
			maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(maskBitmap);
			// Turns on anti-aliasing and bitmap filtering so the stretched nine-patch edges come
			// out smooth.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// The nine-patch stretches to the full view size, so the bubble follows the layout
			// size.
			maskDrawable.setBounds(0, 0, w, h);
			maskDrawable.draw(canvas);
		}
	}

	/**
	 * 默认png图片的资源id
	 * 
	 * @param resId
	 */
	public void setDefaultImgId(int resId) {
		this.defaultResId = resId;
	}

	/**
	 * 图片加载错误的png图片资源id
	 * 
	 * @param resId
	 */
	public void setErrorImgId(int resId) {
		this.errorResId = resId;
	}

	/**
	 * 初始化
	 */
	private void initView() {
		setMaskResource(R.drawable.bg_chat_bubble_right);// 默认mask图片是bg_chat_bubble_right
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);
		// DST_IN keeps the destination (the image) scaled by the mask's alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * 设置mask的图片，必须为.9.png格式
	 * 
	 * @param resid
	 */
	public void setMaskResource(int resid) {
		try {
			// The cast requires a nine-patch resource. On failure the exception is printed and the
			// previous mask is kept. A new mask only shows after the next size change, because
			// onSizeChanged renders maskBitmap.
			maskDrawable = (NinePatchDrawable) getResources().getDrawable(resid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImgUrl(String url) {
		if (defaultResId != 0) {
			// Shows the default image at once, before Glide's request completes.
			setImageResource(defaultResId);
		}
		if (errorResId == 0) {
			Glide.with(getContext()).load(url).fitCenter().into(this);
		} else {
			Glide.with(getContext()).load(url).fitCenter().error(errorResId).into(this);
		}
	}

	/**
	 * 设置缩略图大小
	 * 
	 * @param w
	 * @param h
	 */
	public void adjustLayoutSize(int w, int h) {
		// w is clamped to 1 to avoid division by zero. For example, at density 3 (maxWidth 420,
		// maxHeight 780) an 800x600 image gives 420*600/800 = 315, and a 600x1200 image gives 840,
		// which is capped to 780.
		if (w <= 0) {
			w = 1;
		}
		int height = maxWidth * h / w;
		if (height > maxHeight) {
			height = maxHeight;
		}
		// getLayoutParams() must return non-null params, so the view needs a parent or params set
		// before this call.
		ViewGroup.LayoutParams ll = getLayoutParams();
		ll.height = height;
		ll.width = maxWidth;
		setLayoutParams(ll);

		// No image is loaded here; the view only shows the small default image on gray at the
		// computed size.
		setScaleType(ScaleType.CENTER);
		setBackgroundResource(R.color.gray_df);
		setImageResource(R.drawable.im_default_min_image);
	}

	/**
	 * 加载原图，并设置缩略图大小
	 * 
	 * @param url 原图url
	 * @param w
	 * @param h
	 */
	public void loadImageWithSize(String url, int w, int h) {
		// Builds the Cookie header value from the app name and uid read at call time.
		final String uid = IMUtil.getInstance().getUid();
		final String appName = IMUtil.getInstance().getAppName();
		GlideUrl glideUrl = new GlideUrl(url) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "AppName=" + appName + ";UserName=" + uid);
				return headers;
			}
		};

		// Both sides are clamped to 1, so w=0 and h=0 give height = maxWidth, a square.
		if (w <= 0) {
			w = 1;
		}
		if (h <= 0) {
			h = 1;
		}
		int height = maxWidth * h / w;
		if (height > maxHeight) {
			height = maxHeight;
		}
		ViewGroup.LayoutParams ll = getLayoutParams();
		ll.height = height;
		ll.width = maxWidth;
		setLayoutParams(ll);

		// Clears the gray background that adjustLayoutSize or an earlier failed load may have
		// left.
		setBackgroundColor(Color.TRANSPARENT);
		setScaleType(ScaleType.FIT_CENTER);
		// override makes Glide decode at maxWidth by the computed height instead of the full
		// original size.
		Glide.with(getContext()).load(glideUrl).dontAnimate()
				.placeholder(R.drawable.im_default_min_image).listener(new RequestListener<GlideUrl, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target,
							boolean isFirstResource) {
						boolean flag = false;
						// A non-null exception shows the fallback image, and returning true keeps
						// Glide from applying its own error handling.
						if (e != null) {// 加载失败的回调
							flag = true;
							IMImageView.this.setScaleType(ScaleType.CENTER);
							IMImageView.this.setBackgroundResource(R.color.gray_df);
							IMImageView.this.setImageResource(R.drawable.im_default_min_image);
						}
						return flag;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, GlideUrl model,
							Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

						return false;
					}
				}).override(maxWidth, height).into(this);

	}

	public void setChatLocalImage(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 先经过inJustDecodeBounds等于true的一次预解码，这样每次只解码一次，并获取宽高
		// Sample size 1 makes outWidth and outHeight report the file's full dimensions.
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(path, options);

		// If the bounds could not be read, decoding is retried with no delay until both are
		// positive; because count is checked before it is incremented, there are at most 12
		// retries.
		if (options.outWidth < 1 || options.outHeight < 1) {
			boolean flag = true;
			int count = 0;
			while (flag) {
				BitmapFactory.decodeFile(path, options);
				if (options.outWidth <= 0 || options.outHeight <= 0) {
					flag = true;
				} else {
					flag = false;
				}
				if (count > 10) {
					flag = false;
				}
				count++;
			}
		}
		// Clamping after the retries keeps the division valid and the height positive.
		if (options.outWidth <= 0) {
			options.outWidth = 1;
		}
		if (options.outHeight <= 0) {
			options.outHeight = 1;
		}
		int height = maxWidth * options.outHeight / options.outWidth;
		if (height > maxHeight) {
			height = maxHeight;
		}
		ViewGroup.LayoutParams ll = getLayoutParams();
		ll.height = height;
		ll.width = maxWidth;
		setLayoutParams(ll);

		setScaleType(ScaleType.FIT_CENTER);
		Glide.with(getContext()).load(path).dontAnimate()
				.placeholder(R.drawable.im_default_min_image).listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
							boolean isFirstResource) {
						boolean flag = false;
						if (e != null) {// 加载失败的回调
							flag = true;
							IMImageView.this.setScaleType(ScaleType.CENTER);
							IMImageView.this.setBackgroundResource(R.color.gray_df);
							IMImageView.this.setImageResource(R.drawable.im_default_min_image);
						}
						return flag;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model,
							Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

						return false;
					}
				}).into(this);
	}

	/**
	 * Converts dp to px with the display density; for example, 140 dp at density 3.0 gives 420 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
				.getDisplayMetrics());
	}
}
