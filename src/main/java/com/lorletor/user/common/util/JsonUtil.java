/*
 * All methods share one ObjectMapper, configured once and then only read. Parse and write failures
 * become null, 0 or false instead of exceptions. getString and getInt re-parse the whole text on
 * every call.
 */
package com.lorletor.user.common.util;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * json解析工具(Jackson), 解析失败时返回null
 */
public class JsonUtil {

    /**
     * Unknown JSON fields are ignored instead of failing, and "" for an object-typed field becomes
     * null.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);

    /**
     * json字符串转对象
     */
    public static <T> T fromJson(String json, TypeReference<T> type) {
        // null or "" returns null without calling Jackson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对象转json字符串
     */
    public static String toJson(Object obj) {
        try {
            // Returns null on failure; a null obj gives the text "null".
            return mapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Errors are not printed here, because the is* checks expect non-JSON input.
     */
    private static JsonNode readTree(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mapper.readTree(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 取json对象中某个字段的值: 字符串取其值, 对象和数组取其json文本, 没有该字段时为null
     */
    public static String getString(String json, String key) {
        JsonNode node = readTree(json);
        // When json is an array or a scalar, get() finds no field and the result is null.
        JsonNode value = node == null ? null : node.get(key);
        if (value == null || value.isNull()) {
            return null;
        }
        // {"a":"x","b":{"c":1},"n":5} gives "x" for a, "{\"c\":1}" for b and "5" for n.
        return value.isValueNode() ? value.asText() : value.toString();
    }

    /**
     * 取json对象中某个字段的整数值, 没有该字段或不是数字时为0
     */
    public static int getInt(String json, String key) {
        JsonNode node = readTree(json);
        JsonNode value = node == null ? null : node.get(key);
        // asInt truncates numbers and parses numeric text: 3.7 gives 3, "12" gives 12, while "ab",
        // JSON null and objects give 0.
        return value == null ? 0 : value.asInt();
    }

    public static boolean isJson(String json) {
        // Any parseable JSON counts, including scalars such as "5" or "true".
        return readTree(json) != null;
    }

    public static boolean isJsonObject(String json) {
        JsonNode node = readTree(json);
        return node != null && node.isObject();
    }

    public static boolean isJsonArray(String json) {
        JsonNode node = readTree(json);
        return node != null && node.isArray();
    }
}
