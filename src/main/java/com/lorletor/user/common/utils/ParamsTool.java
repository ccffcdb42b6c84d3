/*
 * Provides older-style names for RequestParams: addParams delegates to put and getParamString to
 * buildRequest, with no behaviour of their own.
 */
package com.lorletor.user.common.utils;

import com.lorletor.user.common.util.RequestParams;

/**
 * 请求参数拼装(旧接口), 与RequestParams发送同样的请求体
 */
public class ParamsTool extends RequestParams {

    public void addParams(String key, Object value) {
        put(key, value);
    }

    public String getParamString() {
        return buildRequest();
    }
}
