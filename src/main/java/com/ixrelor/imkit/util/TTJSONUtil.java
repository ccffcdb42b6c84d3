/*
 * Wraps fastjson so parse failures return null instead of throwing. Both readers enable
 * SupportNonPublicField so that private fields are filled as well.
 */
package com.ixrelor.imkit.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

/**
 * JSON与对象互转(fastjson): 对象按 getter 输出, 读入时直接填字段; 不能解析时返回null
 */
public class TTJSONUtil {

    public static <T> T convertJsonToCommonObj(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz, Feature.SupportNonPublicField);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A TypeReference carries generic parameters, such as a list of a given element type, which a
     * plain Class cannot express.
     */
    public static <T> T convertJsonToObj(String json, TypeReference<T> type) {
        try {
            return JSON.parseObject(json, type, Feature.SupportNonPublicField);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String convertObjToJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
