package com.lorvatix.beidou.exsun.config;

/**
 * 全局地址与令牌
 */
public class GlobUrls {
    /** The token of the stored settings, set by StorageUtils.getToken. */
    public static String TOKEN_CHANGE = "";
    /** Base URL of the upload server: a deployment setting, pointed at this machine by default. */
    public static String UPLOAD_URL = "http://localhost:8080/";
}
