/*
 * Handles three image tasks. It turns an upload response into an image URL, uploads a Bitmap, and
 * turns the Intent returned after picking an image into a file path or a scaled Bitmap. upload
 * writes the Bitmap to a PNG in the app cache directory on a TaskExecutor thread, then passes that
 * file to NetManager.uploadFile, which reports to the given listener. Both loadImageResult
 * overloads call loadImageResultPath first and only decode when it returns a path. CAMERA_RESULT
 * and RESULT_LOAD_IMAGE are request-code constants for callers.
 */
package com.lorletor.user.common.http;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.core.common.net.TaskExecutor;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.common.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片加载相关的网络操作及解析
 */
public class ImageHttpUtils {
    /**
     * Returns serverPath + name only when "type" is the string "success", so
     * {"type":"success","serverPath":"/img/","name":"a.png"} gives "/img/a.png". Empty input, a
     * missing or different type, or malformed JSON all give "". A missing name or serverPath
     * becomes "" through optString, so the result can be partial.
     */
    public static String parseUploadImageResult(String json) {
        String photoUrl;
        if (TextUtils.isEmpty(json)) {
            photoUrl = "";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    Object obj = jsonObject.opt("type");
                    if (obj != null) {
                        if ("success".equals(obj)) {
                            String name = jsonObject.optString("name");
                            String serverPath = jsonObject.optString("serverPath");
                            photoUrl = serverPath + name;
                        } else {
                            photoUrl = "";
                        }
                    } else {
                        photoUrl = "";
                    }
                } else {
                    photoUrl = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                photoUrl = "";
            }
        }
        return photoUrl;
    }

    /**
     * Returns at once, before anything is written. If the file cannot be opened or written, the
     * catch blocks only print the stack trace, and nothing is uploaded when compress returns
     * false.
     */
    public static void upload(HttpListener listener, final Bitmap bitmap, final String url) {
        final NetManager netManager = new NetManager(listener);
        // 本地缓存文件
        final File file = new File(AppUtils.getCacheDirPath(), "photo_" + System.currentTimeMillis() + ".png");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(file);
                    boolean compressed;
                    try {
                        // PNG is lossless, so Android ignores the quality value of 50 here.
                        compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    } finally {
                        // Closing in finally flushes the bytes and releases the descriptor before
                        // uploadFile reads the file, and also when compress throws.
                        fos.close();
                    }
                    if (compressed) {
                        netManager.uploadFile(url, file);
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

            }
        });

    }

    /**
     * Request codes that callers pass when starting and matching the camera and gallery
     * activities.
     */
    public static final int CAMERA_RESULT = 1002;
    public static final int RESULT_LOAD_IMAGE = 1003;

    /**
     * Same as the three-argument overload with a fixed 300 by 300 target size.
     */
    @Nullable
    public static Bitmap loadImageResult(Intent data) {
        String imgPath = loadImageResultPath(data);

        if (imgPath == null)
            return null;
        else
            return BitmapUtil.getScaledBitmap(imgPath, 300, 300);
    }

    @Nullable
    public static Bitmap loadImageResult(Intent data, int width, int height) {
        String imgPath = loadImageResultPath(data);

        if (imgPath == null)
            return null;
        else
            return BitmapUtil.getScaledBitmap(imgPath, width, height);
    }

    /**
     * The data Intent must be non-null because getData is called on it directly. Returns null when
     * there is no Uri, when both queries return no cursor, or when no path is found; only the last
     * case shows a toast.
     */
    @Nullable
    public static String loadImageResultPath(Intent data) {
        Uri selectedImage = data.getData();
        if (selectedImage == null) {
            return null;
        }
        String imgPath = "";

        // content:// 需查询媒体库，file:// 直接截取路径
        String imgStr = selectedImage.toString();
        int num = imgStr.indexOf("content://");
        if (num == -1) {
            String prefix = "file://";
            num = imgStr.indexOf(prefix);
            if (num != -1 && imgStr.length() >= num + prefix.length()) {
                imgPath = imgStr.substring(num + prefix.length());
            }
        } else {
            // A content Uri is queried for the MediaStore DATA column, which holds the file path.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = AppUtils.getAppContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                // If the projected query returns no cursor, the query is retried with every
                // column. When DATA is not among them, getColumnIndex returns -1 and imgPath stays
                // "".
                cursor = AppUtils.getAppContext().getContentResolver().query(selectedImage, null, null, null, null);
                if (cursor == null) {
                    return null;
                }
            }
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex != -1) {
                    imgPath = cursor.getString(columnIndex);
                }
            }
            // The cursor is closed whether or not a row or column was found.
            cursor.close();
        }

        // A Uri with neither scheme also reaches this point with an empty path and gets the
        // failure toast.
        if (TextUtils.isEmpty(imgPath)) {
            ToastUtil.show("图片加载失败");
            return null;
        } else {
            return imgPath;
        }
    }

}
