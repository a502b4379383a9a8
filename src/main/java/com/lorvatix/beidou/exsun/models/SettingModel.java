/*
 * Read-only holder of the page settings: a token and an auto-upload flag.
 */
package com.lorvatix.beidou.exsun.models;

/**
 * 页面设置信息
 */
public class SettingModel {
    private String token;
    private boolean autoUpload;

    public String getToken() {
        return token;
    }

    public boolean isAutoUpload() {
        return autoUpload;
    }
}
