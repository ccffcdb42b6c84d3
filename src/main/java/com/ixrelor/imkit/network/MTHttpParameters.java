package com.ixrelor.imkit.network;

import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数, 以JSON作为请求体发送
 */
public class MTHttpParameters {

    private Map<String, Object> map = new LinkedHashMap<String, Object>();

    public void setParameter(String key, Object value) {
        map.put(key, value);
    }

    public void setLongParameter(String key, long value) {
        map.put(key, value);
    }

    public void setIntParameter(String key, int value) {
        map.put(key, value);
    }

    public String toJson() {
        return TTJSONUtil.convertObjToJson(map);
    }

    public Map getMap() {
        return map;
    }
}
