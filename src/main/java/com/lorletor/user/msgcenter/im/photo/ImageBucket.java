/*
 * A mutable data holder; count starts at zero and nothing keeps it in step with imageList.
 */
package com.lorletor.user.msgcenter.im.photo;

import java.util.List;

/**
 * 对应每个文件夹下的图片信息
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
