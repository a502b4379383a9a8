/*
 * Formats the current local time as a date with Chinese unit characters, two spaces, then 24-hour
 * time.
 */
package com.lorvatix.beidou.exsun.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils{

    public static String getTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日\u00a0 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }
}
