/*
 * A lazily created singleton that reads image paths from the media store and groups them into
 * folders by bucket display name. init must be called first, because every load uses the
 * application context it keeps. getAlbumFolders caches the last result and queries again only when
 * asked to refresh or when nothing has been loaded yet.
 */
package com.lorletor.user.msgcenter.im.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorletor.user.msgcenter.im.photo.ImageItem;
import com.lorletor.user.msgcenter.im.photo.PhotoFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取系统相册中的图片，按文件夹分组
 */
public class PhotoManager {

    private static PhotoManager instance;

    private Context context;
    private List<PhotoFolder> albumFolders;

    public static synchronized PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param refresh 为true时重新读取相册，否则使用上次读取的结果
     */
    public List<PhotoFolder> getAlbumFolders(boolean refresh) {
        if (refresh || albumFolders == null) {
            albumFolders = loadAlbumFolders();
        }
        return albumFolders;
    }

    /**
     * Folders are keyed by display name, so two directories with the same name share one entry;
     * the LinkedHashMap keeps folders in the order their first image appears.
     */
    private List<PhotoFolder> loadAlbumFolders() {
        Map<String, PhotoFolder> folders = new LinkedHashMap<String, PhotoFolder>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a file path are skipped and never create a folder.
                    if (path == null) {
                        continue;
                    }
                    String name = cursor.getString(1);
                    PhotoFolder folder = folders.get(name);
                    if (folder == null) {
                        folder = new PhotoFolder();
                        folder.name = name;
                        folder.images = new ArrayList<ImageItem>();
                        folders.put(name, folder);
                    }
                    ImageItem item = new ImageItem();
                    item.imagePath = path;
                    folder.images.add(item);
                    folder.count++;
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
        return new ArrayList<PhotoFolder>(folders.values());
    }
}
