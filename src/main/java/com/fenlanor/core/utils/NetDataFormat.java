/*
 * Wraps fastjson parsing and serialising. Each parse method checks for empty or null text first
 * and then returns null without calling fastjson, so callers must handle null for missing input.
 * getDataByT only delegates to the Class overload.
 */
package com.fenlanor.core.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON helpers over fastjson. Empty text parses to null.
 */
public class NetDataFormat {

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public static <T> T parseObject(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, type);
    }

    public static JSONObject parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json);
    }

    public static <T> T getDataByT(String json, Class<T> clazz) {
        return parseObject(json, clazz);
    }

    /**
     * Parses a JSON array into a list of the given element type; empty or null text gives null,
     * not an empty list.
     */
    public static <T> List<T> getDataByTArray(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseArray(json, clazz);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
