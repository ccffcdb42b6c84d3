package com.lorletor.core.common.http;

/**
 * 文件上传回调, 在主线程调用
 */
public interface UploadCallback {

    /**
     * @param url      上传地址
     * @param response 服务器的应答
     * @param ID       上传的文件名
     */
    void OnSucess(String url, String response, String ID);

    void OnFail(String url, String ID);
}
