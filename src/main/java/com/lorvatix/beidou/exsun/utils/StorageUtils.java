/*
 * Keeps photo-upload records and app settings in preferences. Each record's JSON is stored under
 * its own key, while the ordered list "KeyList", held through SpUtil, names the pending records
 * with the newest first. The upload side takes the head of that list and either deletes it or
 * rotates it to the tail. The settings JSON under "$settings" supplies the token and the
 * auto-upload flag. Static fields hold the last value and the last record read.
 */
package com.lorvatix.beidou.exsun.utils;

import android.util.Log;

import com.blankj.utilcode.util.StringUtils;

import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.config.GlobUrls;
import com.lorvatix.beidou.exsun.models.SettingModel;
import com.lorvatix.beidou.exsun.models.UploadPictureModel;

import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    private static String valueStr ;
    /**
     * Holds the last record parsed by getUploadPictureModel; it is returned again when a later
     * index is out of range.
     */
    private static UploadPictureModel uploadPictureModel;
    private static boolean isRepeat = false;

    /**
     * 存取(单个)相关信息
     */
    public static void add(String key, String picInfoModelStr) {
        Log.e("UploadPicturePrint", "存进key---" + key + "存进value---" + picInfoModelStr);
        // Nothing is stored when the key or the value is empty, and KeyList is left unchanged.
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(picInfoModelStr)) {
            PreferenceUtils.getInstance().setSettingString(key, picInfoModelStr);
        }
    }

    /**
     * 存取(多个)相关信息
     */
    public static void add(String key, String picInfoModelStr,String type) {
        Log.e("UploadPicturePrint", "存进key---" + key + "存进value---" + picInfoModelStr);
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(picInfoModelStr)) {
            List<String> keyList_sp = SpUtil.getList(BaseApplication.getAppContext(),"KeyList");
            /*首次存数据进来*/
            if (keyList_sp == null || keyList_sp.size() == 0){
                List<String> keyList = new ArrayList<String>();
                setKeyValue(key,picInfoModelStr,keyList);
            }
            if (keyList_sp != null) {
                /*不是首次存进*/
                setKeyValue(key,picInfoModelStr,keyList_sp);
            }
        }
    }

    /*制造存进的key*/
    public static void setKeyValue(String key,String picInfoModelStr,List<String> list) {
        list.add(0, key);
        SpUtil.putList(BaseApplication.getAppContext(),"KeyList", list);
        PreferenceUtils.getInstance().setSettingString(key, picInfoModelStr);
    }

    public static void del(String key, Object key1) {
    }

    /**
     * 从SP里找到图片相关信息
     */
    public static String searchValue(String key) {
        if (key == "$settings") {
            valueStr = PreferenceUtils.getInstance().getSettingStr(key,"");
        } else {
            valueStr = PreferenceUtils.getInstance().getSettingStr(key,"");

        }
        Log.e("UploadPicturePrint","读取value---" + valueStr);
        return valueStr;
    }

    /*删除已经上传成功的包含值和key的*/
    public static void delKeyValue(List<String> keylist , String filekey) {
        // The head is removed from the passed list in every case, but its value is deleted and
        // KeyList rewritten only when it equals filekey, e.g. [a,b] with filekey a stores [b].
        if (keylist != null && keylist.size() != 0) {
            String removeKey = keylist.remove(0);
            if (removeKey.equals(filekey)) {
                PreferenceUtils.getInstance().removeKey(removeKey);
                SpUtil.putList(BaseApplication.getAppContext(),"KeyList", keylist);
            }
        }
    }

    /*抛弃第一个的key*/
    public static void abandonKey(List<String> keylist) {
        if (keylist != null && keylist.size() != 0) {
            // Moves the head to the tail, e.g. [a,b,c] becomes [b,c,a], so the next attempt starts
            // with another record.
            String removeKey = keylist.remove(0);
                keylist.add(removeKey);
                SpUtil.putList(BaseApplication.getAppContext(),"KeyList", keylist);
        }
    }

    public static SettingModel getSettingModel(String key){
        String settingInfo = searchValue(key);
        return JsonUtil.fromJson(settingInfo,SettingModel.class);
    }

    public static<T> T getModel(String JsonStr,Class<T> mClass){
        return JsonUtil.fromJson(JsonStr,mClass);
    }

    /*获取图片实体类*/
    public static UploadPictureModel getUploadPictureModel(int nums){
        List<String> keylist = SpUtil.getList(BaseApplication.getAppContext(),"KeyList");
        // nums indexes KeyList, newest first. When the list is empty or nums is out of range, the
        // model from the previous successful call is returned, or null if there was none.
        if (keylist != null && keylist.size() != 0 && nums < keylist.size()){
            String picInfo = searchValue(keylist.get(nums));
            uploadPictureModel = JsonUtil.fromJson(picInfo,UploadPictureModel.class);
        }
        return uploadPictureModel;
    }

    public static void getToken(String key){
        SettingModel settingModel = StorageUtils.getSettingModel(key);
        PreferenceUtils.getInstance().setSettingString("token",settingModel.getToken());
        GlobUrls.TOKEN_CHANGE = settingModel.getToken();
    }

    /*获取设置中是否开启了自动上传照片*/
    public static boolean getIsUpload(){
        boolean isOn;
        String settingInfo = PreferenceUtils.getInstance().getSettingStr("$settings","");
        // No stored settings counts as auto-upload on.
        if (StringUtils.isEmpty(settingInfo)){
            isOn = true;
        }else {
            SettingModel settingModel = JsonUtil.fromJson(settingInfo,SettingModel.class);
            isOn = settingModel.isAutoUpload();
        }
        return isOn;
    }
}
