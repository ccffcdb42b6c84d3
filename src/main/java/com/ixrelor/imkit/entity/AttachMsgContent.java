/*
 * Mutable payload for attachment messages: file name, size and URL, a thumbnail with its pixel
 * size, and an audio length. Each field has a getter and a setter, and toString() serializes the
 * whole object to JSON.
 */
package com.ixrelor.imkit.entity;

import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * 附件消息(语音/图片/文件)的 content; toString() 为JSON
 */
public class AttachMsgContent {

    private String fileName;
    private long fileSize;
    private String fileUrl;
    private String thumbnail;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int audioLength;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    @Override
    public String toString() {
        // This JSON text is what MessageItem.content carries, and
        // MessageItem.getContentEntity(AttachMsgContent.class) parses it back.
        return TTJSONUtil.convertObjToJson(this);
    }
}
