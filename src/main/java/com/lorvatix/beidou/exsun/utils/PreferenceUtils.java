/*
 * Wraps the private "exsun_settings" SharedPreferences file for string settings. Each getInstance
 * makes a new wrapper, but every wrapper reads and writes the same preferences, and apply writes
 * asynchronously.
 */
package com.lorvatix.beidou.exsun.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvatix.beidou.exsun.base.BaseApplication;

/**
 * The app's settings and records, as strings in one SharedPreferences file.
 */
public class PreferenceUtils {
    private final SharedPreferences sp;

    private PreferenceUtils() {
        // Needs BaseApplication.onCreate to have run, because the context comes from its static
        // field.
        sp = BaseApplication.getAppContext().getSharedPreferences("exsun_settings", Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance() {
        return new PreferenceUtils();
    }

    public void setSettingString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getSettingStr(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void removeKey(String key) {
        sp.edit().remove(key).apply();
    }
}
