/*
 * Wraps a Baidu map Marker so callers read and move its position as MapPointBean values and read
 * its extra Bundle and z-index. The getters return -1 coordinates or a null Bundle when the marker
 * or its position is missing. setPosition does nothing when the bean or the marker is null.
 */
package com.welvivik.zh_map.map.bean;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

public class ZHMarker {
    private Marker marker;

    public ZHMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Builds a new bean on each call; with no marker, both fields come out as -1.
     */
    public MapPointBean getPosition() {
        MapPointBean position = new MapPointBean();
        position.lat = getLat();
        position.lon = getLon();
        return position;
    }

    public void setPosition(MapPointBean bean) {
        if(bean!=null&&marker!=null) {
            LatLng latlon = new LatLng(bean.lat, bean.lon);
            marker.setPosition(latlon);
        }
    }

    public double getLat() {
        if (marker == null || marker.getPosition() == null) {
            return -1;
        }
        return marker.getPosition().latitude;
    }

    public double getLon() {
        if (marker == null || marker.getPosition() == null) {
            return -1;
        }
        return marker.getPosition().longitude;
    }

    public Bundle getExtraInfo() {
        if (marker == null) {
            return null;
        }
        return marker.getExtraInfo();
    }

    /**
     * 获取对应的Zindex 值
     */
    public int getZIndex() {
        return marker.getZIndex();
    }

}
