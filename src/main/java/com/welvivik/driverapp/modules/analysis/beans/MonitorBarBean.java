/*
 * Mutable holder for the current track-playback point: its label text, screen coordinates, time,
 * and the matching track item.
 */
package com.welvivik.driverapp.modules.analysis.beans;

import android.graphics.Point;

/**
 * 轨迹回放当前点：显示文字、屏幕坐标、时间与对应的轨迹点
 */
public class MonitorBarBean {
    private String data;
    private Point point;
    public long time;
    public TripTrackDetailedListItem trip;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
