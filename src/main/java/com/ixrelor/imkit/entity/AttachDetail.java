/*
 * One JSON-serialized type serves as both the upload descriptor and the upload result. The fields
 * that have setters (app, user, token, file name, status, offset) are the ones code fills in
 * before sending. fileSize, fileUrl and the thumbnail fields have getters only and are read back
 * from the reply. Because toString() returns the serialized object, changing or adding a field
 * changes the header the server receives.
 */
package com.ixrelor.imkit.entity;

import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * 上传附件: 请求时为文件描述(toString() 为JSON, 写在文件字节之前), 应答时为上传结果
 */
public class AttachDetail extends BasePOJO {

    private String appName;
    private String userName;
    private String userToken;
    private String fileName;
    private int fileStatus;
    private int srcOffset;
    private long fileSize;
    private String fileUrl;
    private String thumbnail;
    private int thumbnailWidth;
    private int thumbnailHeight;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getSrcOffset() {
        return srcOffset;
    }

    public void setSrcOffset(int srcOffset) {
        this.srcOffset = srcOffset;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    @Override
    public String toString() {
        // With this override the object itself can be written as the JSON header that comes before
        // the file bytes.
        return TTJSONUtil.convertObjToJson(this);
    }
}
