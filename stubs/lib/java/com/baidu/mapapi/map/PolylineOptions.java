/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions (the SDK is not served): a
 * line through points, in one colour or one colour per segment (the last colour goes on for
 * segments beyond the list), or dotted with a texture (drawn here as a dashed white line).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Segment i takes colour min(i-1, last), so two colours over four points give colours 0, 1, 1.
 * With dottedLine, textures and an index list all set, no texture is drawn: the line is white and
 * dashed, a third as wide (at least 1), with dashes width long and gaps twice that. Fewer than two
 * points draw nothing.
 */
public class PolylineOptions extends OverlayOptions {
    private int width = 5;
    private int color = Color.BLUE;
    private List<Integer> colors;
    private List<LatLng> points;
    private boolean dottedLine;
    private List<BitmapDescriptor> textures;
    private List<Integer> textureIndex;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions colorsValues(List<Integer> colors) {
        this.colors = colors;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> textures) {
        this.textures = textures;
        return this;
    }

    public PolylineOptions textureIndex(List<Integer> textureIndex) {
        this.textureIndex = textureIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay() {
            @Override
            void draw(Canvas canvas, BaiduMap map) {
                if (points == null || points.size() < 2) {
                    return;
                }
                boolean textured = dottedLine && textures != null && !textures.isEmpty() && textureIndex != null;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(textured ? Math.max(1, width / 3) : width);
                if (textured) {
                    paint.setPathEffect(new DashPathEffect(new float[]{width, width * 2}, 0));
                }
                for (int i = 1; i < points.size(); i++) {
                    if (textured) {
                        paint.setColor(Color.WHITE);
                    } else if (colors != null && !colors.isEmpty()) {
                        paint.setColor(colors.get(Math.min(i - 1, colors.size() - 1)));
                    } else {
                        paint.setColor(color);
                    }
                    Point from = map.toScreen(points.get(i - 1));
                    Point to = map.toScreen(points.get(i));
                    canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                }
            }
        };
    }
}
