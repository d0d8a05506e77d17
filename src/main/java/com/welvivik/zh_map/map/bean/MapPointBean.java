package com.welvivik.zh_map.map.bean;

import android.os.Bundle;

/**
 * A point on the map (degrees), with the drawable of its marker and data carried by the marker.
 */
public class MapPointBean {
    public double lat;
    public double lon;
    public int resId;
    public Bundle extraBundle;
}
