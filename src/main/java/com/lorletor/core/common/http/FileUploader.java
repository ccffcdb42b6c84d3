/*
 * Uploads a file through HttpRequest.upload and reduces the result to success or failure for an
 * UploadCallback. Both outcomes report the url and the file's name, and a success also passes the
 * raw response text.
 */
package com.lorletor.core.common.http;

import java.io.File;

/**
 * 文件上传: 应答的 type 为 success 时算上传成功
 */
public class FileUploader {

    private final UploadCallback callback;

    public FileUploader(UploadCallback callback) {
        this.callback = callback;
    }

    public void upload(final String url, final File file) {
        new HttpRequest(new ResponseCallback() {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                // HttpRequest passes the upload answer's type as flag. Any other value, including
                // a missing type read as "", is treated the same as a network failure.
                if ("success".equals(flag)) {
                    callback.OnSucess(url, result, file.getName());
                } else {
                    callback.OnFail(url, file.getName());
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                callback.OnFail(url, file.getName());
            }
        }).upload(url, file);
    }
}
