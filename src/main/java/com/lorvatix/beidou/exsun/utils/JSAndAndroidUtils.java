/*
 * Exposes native actions to a web-page layer: storing settings, permission prompts, upgrade
 * checks, logging and the photo-upload pipeline. The pipeline runs dealWithPicture, then
 * zipPicture, then uploadPicture. The photos listed in a record's JSON are re-encoded into
 * SGB/img/<recordHisId>/<serviceNum> on external storage, and that folder is zipped to
 * SGB/upload/<recordHisId>.zip. The record is then stored with the zip path, its key is queued in
 * KeyList, and the upload service is started depending on the network and the auto-upload setting.
 * Activities arrive as Object and are cast to Activity where used.
 */
package com.lorvatix.beidou.exsun.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lorvatix.beidou.exsun.R;
import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.base.BaseCode;
import com.lorvatix.beidou.exsun.models.UploadPictureModel;
import com.lorvatix.beidou.exsun.other.mService.UploadPictureService;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class JSAndAndroidUtils extends Activity{

    /**
     *  上传图片相关信息<br>
     * @param mActivity WebView容器Activity
     * @param key 缓存相关信息的key
     * @param uploadPictureModelStr 相关信息的实体类json转String
     * @param type 哪个控件拍的照片
     **/
    public void PictureUpload(String key , String uploadPictureModelStr , String type,Object mActivity){
        /*图片处理*/
        dealWithPicture(key,uploadPictureModelStr,mActivity);
    }

    /**
     * Stores the settings JSON under key, then reads its token back into the "token" preference
     * and GlobUrls.TOKEN_CHANGE; the order matters because getToken parses what was just stored.
     */
    public void getSettingInfos(String key , String setting){
        StorageUtils.add(key,setting);
        StorageUtils.getToken(key);
    }

    /*压缩图片*/
    public static boolean compressPicture(String path,String targetPath,String targetName){
        // Shrinks the image to a tenth on each axis and saves it at quality 20, e.g. a 4000x3000
        // photo becomes 400x300.
        return ImageUtils.saveImage(ImageUtils.scale(ImageUtils.getBitmap(FileUtils
                .getFileByPath(path)),0.1f,0.1f,true),targetPath,targetName,20);
    }

    /*权限检测*/
    public void openPermissions(Object mActivity){
        BaseCode.showPermissions((Activity)mActivity);
    }

    /*检查升级*/
    public void checkUpdata(){
        Beta.checkUpgrade(true ,false);
    }

    /*js打印日志*/
    public void etLog(String LogStr){
        if (!StringUtils.isEmpty(LogStr))
        Log.e("UploadPicturePrint","JS请求日志 : ---" + LogStr);
    }

    /**
     * 图片处理<br>
     * @param uploadPictureModelStr 相关信息的json
     **/
    public void dealWithPicture(String key,String uploadPictureModelStr,Object mActivity){
        UploadPictureModel model = StorageUtils.getModel(uploadPictureModelStr,UploadPictureModel.class);

        if (model != null){
            String recordHisId = model.getRecordHisId() ;
            String serviceNum = model.getServiceNum() ;
            List<String> imgs = model.getThumbImg() ;
            List<String> imgKid = model.getThumbKid() ;
            // Both paths name the same folder: the photos are written into it, and the folder is
            // then zipped whole.
            String targetPath = Environment.getExternalStorageDirectory() + "/SGB/img/" + recordHisId + "/" + serviceNum ;
            String zipFilePath = Environment.getExternalStorageDirectory() + "/SGB/img/" + recordHisId + "/" + serviceNum ;
            String targetZipPath = Environment.getExternalStorageDirectory() + "/SGB/upload/" + recordHisId + ".zip" ;
            // Checks that the canonical record folder and zip file still lie under their base
            // folders after recordHisId and serviceNum are appended; otherwise nothing is written.
            if (!isWithin(Environment.getExternalStorageDirectory() + "/SGB/img/", targetPath)
                    || !isWithin(Environment.getExternalStorageDirectory() + "/SGB/upload/", targetZipPath)) {
                return;
            }

            /*图片压缩*/
            for (int i = 0 ; i < imgs.size(); i++) {
                String img=imgs.get(i);
                String imgName = imgKid.get(i) + ".jpg";
                // The file name comes from the thumb-kid entry at the same index, so imgs and
                // imgKid pair by position; a name that would leave the folder is skipped.
                if (!isWithin(targetPath, targetPath + "/" + imgName)) {
                    continue;
                }
                Bitmap mBitmap = ImageUtils.getBitmap(FileUtils.getFileByPath(img));
                // A missing or undecodable image is skipped too.
                if (mBitmap == null) {
                    continue;
                }
                int imgWidth = mBitmap.getWidth() ;
                int imgHeight = mBitmap.getHeight() ;
                // Photos whose path contains the app package name are scaled to width 1200 with
                // the aspect ratio kept and saved at quality 50, e.g. 4000x3000 becomes 1200x900;
                // other photos are saved unscaled at quality 100.
                if (img.contains("com.lorvatix.beidou.exsun")) {
                    ImageUtils.saveImage(ImageUtils.scale(mBitmap,1200,(imgHeight * 1200) / imgWidth,true),
                            targetPath,imgName,50);
                }else {
                    ImageUtils.saveImage(mBitmap,targetPath,imgName,100);
                }
            }
            zipPicture(zipFilePath,targetZipPath,key,uploadPictureModelStr,mActivity);
        }
    }

    private static boolean isWithin(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator makes both the base itself and sibling folders fail, e.g.
            // /SGB/img/../upload resolves to /SGB/upload and returns false.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void zipPicture(String zipFilePath , String targetZipPath,String key,String uploadPictureModelStr,Object mActivity){
        // Work continues only if the upload folder exists or can be created; otherwise no record
        // is stored and no upload starts.
        if (FileUtils.createOrExistsDir(Environment.getExternalStorageDirectory() + "/SGB/upload/")){
            boolean state = false;
            try {
                state = ZipUtils.zipFile(zipFilePath, targetZipPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("UploadPicturePrint","zip压缩情况 : ---" + state);
            // The zip path is inserted by plain text replacement, so it lands only if the JSON
            // holds "zipFile":null exactly, with no spacing; the record is stored even when
            // zipping failed.
            String replaceValue = uploadPictureModelStr.replace("\"zipFile\":null","\"zipFile\":\""+targetZipPath+"\"");
            StorageUtils.add(key,replaceValue,"");
            Log.e("UploadPicturePrint","存储照片相关信息 : ---" + replaceValue);
            uploadPicture((Activity)mActivity);
        }
    }

    public void uploadPicture(Activity mActivity){
        // With auto-upload on, the service starts only on Wi-Fi, while mobile or missing networks
        // just show a toast. With it off, a toast is shown for those cases, but the service is
        // started whatever the network.
        if (StorageUtils.getIsUpload()){
            switch (NetworkUtils.getNetworkType()){
                case NETWORK_WIFI:
                    mActivity.startService(new Intent(BaseApplication.getAppContext(), UploadPictureService.class).putExtra("isBackstage", true));
                    break;
                case NETWORK_4G:
                case NETWORK_3G:
                case NETWORK_2G:
                    ToastUtils.showLong(R.string.NETWORK_MONET_OPEN);
                    break;
                case NETWORK_UNKNOWN:
                case NETWORK_NO:
                    ToastUtils.showShort(R.string.NETWORK_NO);
                    break;
            }
        }else {
            switch (NetworkUtils.getNetworkType()){
                case NETWORK_4G:
                case NETWORK_3G:
                case NETWORK_2G:
                    ToastUtils.showLong(R.string.NETWORK_MONET_CLOSE);
                    break;
                case NETWORK_UNKNOWN:
                case NETWORK_NO:
                    ToastUtils.showShort(R.string.NETWORK_NO);
                    break;
            }
            mActivity.startService(new Intent(BaseApplication.getAppContext(), UploadPictureService.class).putExtra("isBackstage", true));
        }
    }
}
