/*
 * Plain holder grouping a folder's name, image count and images.
 */
package com.lorletor.user.msgcenter.im.photo;

import java.util.List;

public class PhotoFolder {

	// 文件夹名字
	public String name;
	// 包含的图片数
	public int count = 0;
	// 包含的所有图片
	public List<ImageItem> images;
}
