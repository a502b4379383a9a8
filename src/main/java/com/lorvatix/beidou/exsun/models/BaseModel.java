package com.lorvatix.beidou.exsun.models;

/**
 * 服务器返回信息: code 0 means success, any other code an error described by msg.
 */
public class BaseModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
