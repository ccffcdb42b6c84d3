package com.pingan.bank.apps.epay;

/**
 * 异步支付回调的类
 */
public interface PayCallback {

    /**
     * 启动支付请求
     */
    public void onStart();

    /**
     * 取得支付请求应答
     */
    public void onResponse();

    /**
     * 开始启动支付控件
     */
    public void onReady();

    /**
     * 支付请求过程发生的错误，错误信息
     *
     * @param message
     */
    public void onError(String message);

}
