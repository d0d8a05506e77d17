/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (the SDK is not served): an icon at a
 * point of the map, which can be moved and tapped.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private final Bundle extraInfo;
    private final BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;
    private final float rotate;

    Marker(MarkerOptions options) {
        position = options.position;
        extraInfo = options.extraInfo;
        icon = options.icon;
        anchorX = options.anchorX;
        anchorY = options.anchorY;
        rotate = options.rotate;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) {
            map.refresh();
        }
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Markers are drawn in the order they were added; none is given another level. */
    public int getZIndex() {
        return 0;
    }

    /** Where the icon is drawn, in view pixels (before rotation); null without icon or position. */
    RectF iconBounds(BaiduMap map) {
        Bitmap bitmap = icon == null ? null : icon.getBitmap(map.getContext());
        if (bitmap == null || position == null) {
            return null;
        }
        Point p = map.toScreen(position);
        float left = p.x - anchorX * bitmap.getWidth();
        float top = p.y - anchorY * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        RectF bounds = iconBounds(map);
        if (bounds == null) {
            return;
        }
        Point p = map.toScreen(position);
        canvas.save();
        canvas.rotate(-rotate, p.x, p.y);
        canvas.drawBitmap(icon.getBitmap(map.getContext()), bounds.left, bounds.top, null);
        canvas.restore();
    }
}
