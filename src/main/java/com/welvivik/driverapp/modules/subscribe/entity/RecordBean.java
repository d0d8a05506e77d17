package com.welvivik.driverapp.modules.subscribe.entity;

/**
 * A voice note recorded for a booking: its file and its length in milliseconds.
 */
public class RecordBean {
    private String filePath;
    private long duration;

    public RecordBean(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
