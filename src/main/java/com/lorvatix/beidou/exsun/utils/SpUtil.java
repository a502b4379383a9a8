package com.lorvatix.beidou.exsun.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores lists of strings as JSON in SharedPreferences.
 */
public class SpUtil {
    private static final String NAME = "exsun_lists";

    /** Returns the stored list, or null when nothing is stored under key. */
    public static List<String> getList(Context context, String key) {
        String json = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
        return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    public static void putList(Context context, String key, List<String> list) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, new Gson().toJson(list)).apply();
    }
}
