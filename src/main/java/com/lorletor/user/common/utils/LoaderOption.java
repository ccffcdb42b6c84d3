/*
 * Supplies Universal Image Loader display options with memory and disk caching enabled.
 * Placeholder, empty-URI and failure images are either custom or the launcher icon. Only the
 * no-argument variant caches its result; the others build a fresh options object on each call.
 */
package com.lorletor.user.common.utils;

import com.lorletor.user.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载参数
 */
public class LoaderOption {

    /**
     * Overwritten by each call to the custom overloads, and only ever returned straight back from
     * those calls.
     */
    private static DisplayImageOptions options = null;
    /**
     * Lazily built once and then shared by every caller of `getOptions()`.
     */
    private static DisplayImageOptions optionsDef = null;

    /**
     * 自定义三项参数
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getOptions(int showStubImageRes, int forEmptyUriImgageRes, int onFailImgageres) {

        // The three resources fill the loading, empty-URI and failure slots in that order.
        options = new DisplayImageOptions.Builder().showStubImage(showStubImageRes) // 加载图片时的图片
                .showImageForEmptyUri(forEmptyUriImgageRes)// 没有图片资源时的默认图片
                .showImageOnFail(onFailImgageres) // 加载失败时的图片
                .cacheInMemory() // 启用内存缓存
                .cacheOnDisc() // 启用外存缓存
                .build();
        return options;
    }

    /**
     * 三项默认参数
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getOptions() {

        if (optionsDef == null) {
            // Double-checked on null, so only the first callers take the lock and later calls
            // return the cached instance directly.
            synchronized (DisplayImageOptions.class) {
                if (optionsDef == null) {
                    optionsDef = new DisplayImageOptions.Builder().showStubImage(R.mipmap.ic_launcher) // 加载图片时的图片
                            .showImageForEmptyUri(R.mipmap.ic_launcher)// 没有图片资源时的默认图片
                            .showImageOnFail(R.mipmap.ic_launcher) // 加载失败时的图片
                            .cacheInMemory() // 启用内存缓存
                            .cacheOnDisc() // 启用外存缓存
                            .build();
                }
            }
        }

        return optionsDef;
    }

    /**
     * 三项参数使用同一图片
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getOptions(int imageRes) {

        // Uses one resource for all three image states.
        options = new DisplayImageOptions.Builder().showStubImage(imageRes) // 加载图片时的图片
                .showImageForEmptyUri(imageRes)// 没有图片资源时的默认图片
                .showImageOnFail(imageRes) // 加载失败时的图片
                .cacheInMemory() // 启用内存缓存
                .cacheOnDisc() // 启用外存缓存
                .build();
        return options;
    }

}
