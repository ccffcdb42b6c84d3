/*
 * Helpers for photos picked from the gallery or taken with the camera, plus uploading a bitmap. An
 * activity result Intent goes to getFilePathFromIntent, which resolves a local path from a content
 * or file URI; the two bitmap getters pass that path to BitmapUtil for scaled decoding.
 * saveAndUpload writes a bitmap to a timestamped PNG in the app cache and uploads it off the
 * calling thread. getUploadedPath then reads the JSON the upload returns to form the image path on
 * the server.
 */
package com.lorletor.user.common.api;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.net.TaskExecutor;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.common.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片处理工具
 */
public class PhotoUtils {
    /**
     * 相机请求码
     */
    public static final int REQUEST_CODE_PHOTO = 1002;

    /**
     * 图片选择请求码
     */
    public static final int REQUEST_CODE_PICK = 1003;

    /**
     * 从上传结果中拼出服务器上的图片路径
     */
    public static String getUploadedPath(String result) {
        // Empty input, unparseable JSON and any type other than "success" all return an empty
        // string.
        String data = "";
        if (TextUtils.isEmpty(result)) {
            return data;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (null!=json && "success".equals(json.opt("type"))) {
                // The path is serverPath followed by name:
                // {"type":"success","serverPath":"/img/","name":"a.png"} gives "/img/a.png";
                // optString turns a missing key into an empty part.
                data = json.optString("name");
                String path = json.optString("serverPath");
                data = path + data;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * 将图片保存到本地并上传到服务器
     */
    public static void saveAndUpload(ResponseCallback callback, Bitmap bitmap,
                                     final String path) {
        final HttpRequest request = new HttpRequest(callback);
        // The millisecond timestamp in the file name keeps repeated saves from writing to the same
        // cache file.
        final File file = new File(AppUtils.getCacheDirPath(), "photo_"
                + System.currentTimeMillis() + ".png");
        // Compressing and uploading run on the TaskExecutor, so the method returns before the file
        // exists; results come only through the callback given to HttpRequest.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // For PNG, Android ignores the quality value 50, so the image is stored
                    // losslessly; the upload to path happens only when compress reports success.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 50,
                            new FileOutputStream(file))) {
                        request.upload(path, file);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Nullable
    public static Bitmap getBitmapFromIntent(Intent data) {
        String filePath = getFilePathFromIntent(data);
        if (null == filePath) {
            return null;
        }
        // Scaled with fixed 200 by 200 limits; getScaledBitmapFromIntent takes the limits from the
        // caller.
        return BitmapUtil.getScaledBitmap(filePath, 200, 200);
    }

    @Nullable
    public static Bitmap getScaledBitmapFromIntent(Intent data, int maxWidth, int maxHeight) {
        String filePath = getFilePathFromIntent(data);
        if (null == filePath) {
            return null;
        }
        return BitmapUtil.getScaledBitmap(filePath, maxWidth, maxHeight);
    }

    @Nullable
    public static String getFilePathFromIntent(Intent data) {
        // The Intent must not be null, since getData is called on it directly.
        Uri uri = data.getData();
        String filePath = null;
        if (uri != null) {
            String scheme = uri.toString();
            // The URI text is searched for the scheme anywhere in it, and content URIs are
            // resolved through the MediaStore DATA column.
            if (-1 != scheme.indexOf("content://")) {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = AppUtils.getAppContext()
                        .getContentResolver()
                        .query(uri, proj, null, null, null);

                if (null == cursor) {
                    // If the projected query returns no cursor, it is retried with every column,
                    // and the DATA column is then looked up by name.
                    cursor = AppUtils.getAppContext().getContentResolver()
                            .query(uri,
                                    null,
                                    null, null, null);
                    if(null == cursor) {
                        return null;
                    }
                }
                cursor.moveToFirst();
                int columnIndex = cursor
                        .getColumnIndex(proj[0]);
                filePath = cursor.getString(columnIndex);
                cursor.close();
            } else if (-1 != scheme.indexOf("file://")) {
                int index = scheme.indexOf("file://");
                if (index != -1 && scheme.length() >= index + 7) {
                    filePath = Uri.decode(scheme.substring(index + 7));
                } else {
                    filePath = "";
                }
            }
            // An empty path shows a toast and falls through to null, so callers see the same null
            // as for a missing URI or cursor.
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.show("");
            } else {
                return filePath;
            }
        }
        return null;
    }


}
