/*
 * Loads images from the app's assets folder by relative path, as either a decoded Bitmap or a
 * Drawable.
 */
package com.pingan.bank.apps.epay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 资源文件存储图片读取类
 */
public class AssetImageLoader {

    /**
     * 读取图片
     *
     * @param context
     * @param path    图片路径
     * @return Bitmap
     */
    public static Bitmap loadBitmap(Context context, String path) {
        // Returns null when context is null, when the asset cannot be opened, or when
        // BitmapFactory cannot decode the stream; a failure to open is only logged.
        Bitmap bitmap = null;
        try {
            if (context != null) {
                InputStream in = context.getResources().getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e) {
            Log.e("AssetImage", e.getMessage());
        }
        return bitmap;
    }

    /**
     * 资源文件Drawable读取图片
     *
     * @param Context
     * @param path    图片路径
     * @return Drawable
     */
    public static Drawable loadDrawable(Context Context, String path) {
        // Follows the same contract as loadBitmap; "src" is only the source name given to
        // Drawable.createFromStream.
        Drawable drawable = null;
        try {
            if (Context != null) {
                InputStream in = Context.getResources().getAssets().open(path);
                drawable = Drawable.createFromStream(in, "src");
                in.close();
            }
        } catch (IOException e) {
            Log.e("AssetImage", e.getMessage());
        }
        return drawable;
    }

}
