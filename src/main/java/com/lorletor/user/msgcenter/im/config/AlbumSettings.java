package com.lorletor.user.msgcenter.im.config;

/**
 * 相册选图设置
 */
public class AlbumSettings {
    // 最多可选的图片数
    public static int maxCount = 9;
}
