package com.welvivik.driverapp.modules.home.entity;

/**
 * One cell of the home grid: its icon, its name and whether it shows a red point.
 */
public class HomeGridItemBean {
    private int imgId;
    private String text;
    private boolean showRedPoint;

    public HomeGridItemBean(int imgId, String text) {
        this.imgId = imgId;
        this.text = text;
    }

    public int getImgId() {
        return imgId;
    }

    public String getText() {
        return text;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
