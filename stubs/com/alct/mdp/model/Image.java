// Stand-in for the ALCT MDP SDK (com.alct.mdp): an image (unload photo or proof of delivery) to upload.
package com.alct.mdp.model;

public class Image {
    private String fileName;
    private String fileData;
    private String fileExt;
    private String imageTakenDate;
    private String time;
    private double baiduLatitude;
    private double baiduLongitude;
    private String location;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileData() {
        return fileData;
    }

    public void setFileData(String fileData) {
        this.fileData = fileData;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public void setImageTakenDate(String imageTakenDate) {
        this.imageTakenDate = imageTakenDate;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBaiduLatitude(double baiduLatitude) {
        this.baiduLatitude = baiduLatitude;
    }

    public void setBaiduLongitude(double baiduLongitude) {
        this.baiduLongitude = baiduLongitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
