package com.welvivik.driverapp.modules.subscribe.entity;

/**
 * Posted when the booking's files are uploaded: msg holds the joined paths ("img1,img2;rec1"),
 * or null when an upload failed.
 */
public class UploadOverEvent {
    private String msg;
    private boolean success;

    public UploadOverEvent(String msg, boolean success) {
        this.msg = msg;
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
