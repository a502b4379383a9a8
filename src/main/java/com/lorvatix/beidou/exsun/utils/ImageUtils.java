package com.lorvatix.beidou.exsun.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片处理: hands on to utilcode's ImageUtils.
 */
public class ImageUtils {

    public static Bitmap getBitmap(File file) {
        return com.blankj.utilcode.util.ImageUtils.getBitmap(file);
    }

    public static Bitmap scale(Bitmap src, float scaleWidth, float scaleHeight, boolean recycle) {
        return com.blankj.utilcode.util.ImageUtils.scale(src, scaleWidth, scaleHeight, recycle);
    }

    public static Bitmap scale(Bitmap src, int newWidth, int newHeight, boolean recycle) {
        return com.blankj.utilcode.util.ImageUtils.scale(src, newWidth, newHeight, recycle);
    }

    /** Writes the bitmap as JPEG to folder/fileName, creating the folder; true when it worked. */
    public static boolean saveImage(Bitmap bitmap, String folder, String fileName, int quality) {
        return com.blankj.utilcode.util.ImageUtils.save(bitmap, new File(folder, fileName).getPath(),
                Bitmap.CompressFormat.JPEG, quality);
    }
}
