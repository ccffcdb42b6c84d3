/*
 * Makes Glide fetch GlideUrl models as InputStreams through the OkHttp client from
 * UnsafeOkHttpClient; applyOptions leaves the builder's defaults unchanged.
 */
package com.lorletor.user.msgcenter.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class UnsafeOkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // A fresh client is built each time this runs, and a setup failure surfaces here as a
        // RuntimeException.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(UnsafeOkHttpClient.getUnsafeOkHttpClient()));
    }
}
