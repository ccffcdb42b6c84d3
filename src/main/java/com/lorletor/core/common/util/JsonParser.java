/*
 * Static Gson wrappers that turn JSON text into one object or into a typed ArrayList.
 */
package com.lorletor.core.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * JSON 解析 (Gson)
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        // getParameterized builds ArrayList<clazz>, so the elements become clazz instances rather
        // than Gson's generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
