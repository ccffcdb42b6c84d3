/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry here): the WeChat
 * app's answer to a request, with its error code (ErrCode.ERR_OK when it went through).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    public abstract boolean checkArgs();
}
