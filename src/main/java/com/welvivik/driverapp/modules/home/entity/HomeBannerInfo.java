package com.welvivik.driverapp.modules.home.entity;

/**
 * One home banner as HOME_BANNER returns it: the image, its name (the page title) and the page it
 * links to (may be empty).
 */
public class HomeBannerInfo {
    private String imgPath;
    private String bannerName;
    private String bannerLink;

    public String getImgPath() {
        return imgPath;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerLink() {
        return bannerLink;
    }
}
