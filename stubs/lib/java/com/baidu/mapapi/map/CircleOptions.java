/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.CircleOptions (the SDK is not served): a
 * filled circle of a radius in metres, optionally outlined.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws the fill, then any outline at the same radius, metres turned into pixels by the map's
 * scale at the centre; with no centre nothing is drawn.
 */
public class CircleOptions extends OverlayOptions {
    private int fillColor;
    private LatLng center;
    private int radius;
    private Stroke stroke;

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay() {
            @Override
            void draw(Canvas canvas, BaiduMap map) {
                if (center == null) {
                    return;
                }
                Point p = map.toScreen(center);
                float r = (float) (radius / map.metresPerPixel(center));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(fillColor);
                canvas.drawCircle(p.x, p.y, r, paint);
                if (stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(stroke.strokeWidth);
                    paint.setColor(stroke.color);
                    canvas.drawCircle(p.x, p.y, r, paint);
                }
            }
        };
    }
}
