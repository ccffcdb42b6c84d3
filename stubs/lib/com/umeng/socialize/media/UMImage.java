/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize, not served by any registry here): the image
 * a share carries, from a URL or a resource. No share is ever sent, so it keeps nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
