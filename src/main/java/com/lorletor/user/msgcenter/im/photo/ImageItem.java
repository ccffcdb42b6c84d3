/*
 * Holds one album image's file path and its position in a list.
 */
package com.lorletor.user.msgcenter.im.photo;

/**
 * 相册中的一张图片
 */
public class ImageItem {
    // 图片路径
    public String imagePath;
    // 在相册列表中的位置
    public int position;

    public String getImagePath() {
        return imagePath;
    }
}
