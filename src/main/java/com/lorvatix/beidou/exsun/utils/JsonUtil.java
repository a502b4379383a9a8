package com.lorvatix.beidou.exsun.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

    /** Returns null for an empty or unparseable string. */
    public static <T> T fromJson(String json, Class<T> mClass) {
        try {
            return new Gson().fromJson(json, mClass);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
