package com.ixrelor.imkit.pojo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * IM HTTP接口应答的公共部分: code(4000 为停止重连), result("success" 为成功) 和 message
 */
public class BasePOJO {

    private int code;
    private String result;
    private String message;

    public int getCode() {
        return code;
    }

    @JSONField(serialize = false)
    public boolean isResultSuccess() {
        return "success".equals(result);
    }

    public String getMessage() {
        return message;
    }
}
