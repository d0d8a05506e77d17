/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (the SDK is not served): something
 * on the map that can be hidden or removed; each kind draws itself.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    BaiduMap map;
    boolean visible = true;

    /** Takes the overlay off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (map != null) {
            map.refresh();
        }
    }

    abstract void draw(Canvas canvas, BaiduMap map);
}
