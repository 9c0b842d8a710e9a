/*
 * Wraps one shared Gson. Every parse catches any exception, logs it and returns null. toJSONObject
 * serialises with Gson, then reparses the text with org.json.
 */
package com.obtarel.lcx.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.obtarel.lcx.sdk.common.LCXLog;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * JSON through gson. No method throws: unparsable input gives null (an empty JSONObject for
 * toJSONObject). Numbers read into Object keep their kind, so 3 stays a Long and 3.5 a Double.
 */
public final class JsonUtil {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    private JsonUtil() {
    }

    public static String toJSONString(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T toObject(JsonElement json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LCXLog.e("JSON parse failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The TypeToken keeps the element type that erasure would lose: new TypeToken<List<Foo>>(){}
     * yields Foo elements, while a plain List.class would yield maps.
     */
    public static <T> List<T> toList(String json, TypeToken<? extends List<T>> token) {
        return fromJson(json, token.getType());
    }

    public static <K, V> Map<K, V> toMap(String json, TypeToken<? extends Map<K, V>> token) {
        return fromJson(json, token.getType());
    }

    private static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LCXLog.e("JSON parse failed: " + e.getMessage());
            return null;
        }
    }

    public static JSONObject toJSONObject(Object obj) {
        try {
            // A top-level array or primitive fails to parse as an object here, and so does null,
            // which is serialised as the text null. Each of these yields the empty object.
            return new JSONObject(GSON.toJson(obj));
        } catch (Exception e) {
            LCXLog.e("JSON conversion failed: " + e.getMessage());
            return new JSONObject();
        }
    }
}
