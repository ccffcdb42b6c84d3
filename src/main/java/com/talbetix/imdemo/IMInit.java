/*
 * Holds a process-wide Context and three storage paths in static fields. One of the init overloads
 * must run before getContext or the paths are read, or they stay null.
 */
package com.talbetix.imdemo;

import android.content.Context;

public class IMInit {
    public static Context mContext;

    public static String IM_DOWNLOAD_PATH;
    public static String IM_UPLOAD_PATH;
    public static String DOWNLOAD_AUDIO_PATH_SDCARD;

    public static Context getContext() { return mContext;}

    public static void init(Context context, String im_upload_path, String im_download_path, String download_audio_path_sdcard) {
        mContext = context;
        IM_UPLOAD_PATH = im_upload_path;
        IM_DOWNLOAD_PATH = im_download_path;
        DOWNLOAD_AUDIO_PATH_SDCARD = download_audio_path_sdcard;
    }

    /**
     * Points the upload, download and audio paths at the same cachePath.
     */
    public static void init(Context context, String cachePath) {
        mContext = context;
        IM_UPLOAD_PATH = cachePath;
        IM_DOWNLOAD_PATH = cachePath;
        DOWNLOAD_AUDIO_PATH_SDCARD = cachePath;
    }
}
