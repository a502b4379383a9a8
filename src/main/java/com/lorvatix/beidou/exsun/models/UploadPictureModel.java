/*
 * Read-only record of one photo job, parsed from the page's JSON. UploadPictureService reads
 * zipFile for the upload and sends serviceNum, constructId, vehicleNo and recordHisId as text
 * parts; thumbImg holds the photo paths.
 */
package com.lorvatix.beidou.exsun.models;

import java.util.List;

/**
 * 照片上传相关信息, as the page sends it. thumbKid holds one id per photo of thumbImg.
 */
public class UploadPictureModel {
    private String recordHisId;
    private String serviceNum;
    private String constructId;
    private String vehicleNo;
    private String deviceNo;
    private String thumbnail;
    private List<String> thumbImg;
    private List<String> thumbKid;
    /**
     * The page sends null. After zipping, the stored record carries the zip's path, which the
     * service uploads.
     */
    private String zipFile;

    public String getRecordHisId() {
        return recordHisId;
    }

    public String getServiceNum() {
        return serviceNum;
    }

    public String getConstructId() {
        return constructId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<String> getThumbImg() {
        return thumbImg;
    }

    public List<String> getThumbKid() {
        return thumbKid;
    }

    public String getZipFile() {
        return zipFile;
    }
}
