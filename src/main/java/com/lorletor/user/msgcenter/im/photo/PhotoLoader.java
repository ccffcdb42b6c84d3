/*
 * Loads bitmaps for an ImageView, preferring the full-size file and falling back to a thumbnail
 * decoded at 256 pixels or less, with results kept in a path-keyed map of soft references. A cache
 * hit is delivered at once on the calling thread. A miss clears the view, decodes on a new thread,
 * caches the result and posts the listener callback through mainHandler.
 */
package com.lorletor.user.msgcenter.im.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PhotoLoader {

	public Handler mainHandler = new Handler();
	public final String tag = getClass().getSimpleName();

	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure, so a hit must
	 * still check get() for null; every access locks the map.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	public void cacheBitmap(String path, Bitmap bitmap) {
		// Null bitmaps are never stored, so a failed decode leaves no entry and is tried again on
		// the next call.
		if (TextUtils.isEmpty(path) || bitmap == null) {
			return;
		}
		synchronized (bitmapCache) {
			bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * 优先加载primaryPath, 加载不成功则加载thumbnailPath
	 *
	 * @param imageView
	 *            加载图片的view
	 * @param primaryPath
	 *            图片路径
	 * @param thumbnailPath
	 *            图片缩略图路径, 可以为空
	 * @param listener
	 *            加载完成回调
	 */
	public void loadImage(final ImageView imageView, final String primaryPath,
			final String thumbnailPath, OnImageLoadListener listener) {
		if (TextUtils.isEmpty(primaryPath) && TextUtils.isEmpty(thumbnailPath)) {
			Log.e(tag, "no paths pass in");
			return;
		}
		final boolean fromPrimary;
		final String key;// 用于判重
		// The key is the primary path whenever one is given, even if the bitmap later comes from
		// the thumbnail fallback.
		if (!TextUtils.isEmpty(primaryPath)) {
			fromPrimary = true;
			key = primaryPath;
		} else {
			if (TextUtils.isEmpty(thumbnailPath)) {
				return;
			}
			fromPrimary = false;
			key = thumbnailPath;
		}
		SoftReference<Bitmap> cacheRef;
		synchronized (bitmapCache) {
			cacheRef = bitmapCache.get(key);
		}
		if (cacheRef != null) {
			Bitmap cache = cacheRef.get();
			if (cache != null) {
				if (listener != null) {
					listener.onLoaded(imageView, cache, thumbnailPath);
				}
				imageView.setImageBitmap(cache);
				return;
			}
		}
		// On a miss the loader never sets the view again, so only the listener can show the
		// decoded result.
		imageView.setImageBitmap(null);

		new Thread() {
			Bitmap bitmap;

			public void run() {
				if (fromPrimary) {
					bitmap = BitmapFactory.decodeFile(primaryPath);
					if (bitmap == null) {
						bitmap = decodeThumbnail(thumbnailPath);
					}
				} else {
					bitmap = decodeThumbnail(thumbnailPath);
				}
				if (bitmap == null) {
					// 解析不成功。。。。
				}
				cacheBitmap(key, bitmap);
				if (listener != null) {
					// The callback is posted to mainHandler because the decode runs on a
					// background thread; it may receive a null bitmap.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoaded(imageView, bitmap, thumbnailPath);
						}
					});
				}
			};
		}.start();
	}

	/**
	 * 加载缩略图
	 *
	 * @param path
	 * @return 图片BitMap
	 */
	public Bitmap decodeThumbnail(String path) {
		Bitmap bitmap = null;
		BufferedInputStream byteStream = null;
		try {
			byteStream = new BufferedInputStream(new FileInputStream(new File(path)));
			BitmapFactory.Options baseOptions = new BitmapFactory.Options();
			baseOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(byteStream, null, baseOptions);
			int inSampleSize = 0;
			// Halves until both sides are 256 or less; 1024x768 needs shift 2, giving inSampleSize
			// 4 and a 256x192 bitmap.
			while (baseOptions.outWidth >> inSampleSize > 256 || baseOptions.outHeight >> inSampleSize > 256) {
				inSampleSize++;
			}
			baseOptions.inSampleSize = (int) Math.pow(2, inSampleSize);
			baseOptions.inJustDecodeBounds = false;
			byteStream.close();
			byteStream = new BufferedInputStream(new FileInputStream(new File(path)));
			bitmap = BitmapFactory.decodeStream(byteStream, null, baseOptions);
			byteStream.close();
		} catch (Exception e) {
			// 解析失败时返回已得到的结果
		} finally {
			if (byteStream != null) {
				try {
					byteStream.reset();
					byteStream.close();
				} catch (Exception e2) {
					// 忽略关闭时的异常
				}
			}
		}
		return bitmap;
	}

	/**
	 * 图片解析完成时回调
	 */
	public interface OnImageLoadListener {
		void onLoaded(ImageView imageView, Bitmap bitmap, Object... tags);
	}
}
