/*
 * Two JSON helpers. parseJsonObject flattens one level of a JSON object into a map with org.json,
 * and getListFromJson turns a JSON array string into a typed list with Gson. The request classes
 * chain them: nested values come out of the map as JSON text, which is then passed to
 * getListFromJson or Gson.
 */
package com.tellerel.sdk.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * json解析
 */
public class JsonUtil {

    /**
     * 解析一层json对象：嵌套的对象和数组返回其json文本，其余值保持原类型（null为null）。
     * 格式错误时返回空map。
     */
    public static Map<String, Object> parseJsonObject(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For example, {"code":"1","n":2,"list":[1]} gives code as the string "1", n as
                // the Integer 2 and list as the string "[1]".
                Object value = object.get(key);
                if (value == JSONObject.NULL) {
                    value = null;
                } else if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = value.toString();
                }
                map.put(key, value);
            }
        } catch (Exception e) {
            // A parse failure, including null input, throws in the constructor before any key is
            // read, so the caller gets an empty map and no exception.
            e.printStackTrace();
        }
        return map;
    }

    // json数组转列表
    public static <T> List<T> getListFromJson(String json, Type type) {
        // The type must carry the generic element type, such as a TypeToken's getType, for the
        // elements to come back as that class.
        return new Gson().fromJson(json, type);
    }
}
