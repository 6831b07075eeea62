package com.lorvaria.wifi.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转。
 */
public class GsonUtil {

    /**
     * One shared instance serves all callers; a Gson instance is safe to use from several threads.
     */
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Malformed json throws JsonSyntaxException, which reaches the caller.
        return GSON.fromJson(json, clazz);
    }
}
