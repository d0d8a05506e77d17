/*
 * Read-only entry for one emergency call number: display name, telephone and image path, all
 * Strings filled reflectively because there are no setters.
 */
package com.welvivik.driverapp.modules.sos.entity;

/**
 * 呼救电话
 */
public class SosNumber {
    private String name;
    private String tel;
    private String imgPath;

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getImgPath() {
        return imgPath;
    }
}
