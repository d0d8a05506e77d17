/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (the SDK is not served): a plain
 * view that draws what its BaiduMap keeps (lines, circles, markers, the info window as a child
 * view) over a blank background, hands taps on markers to the map, and reports the map loaded
 * once it is on screen. No tiles are fetched, so pausing and resuming have nothing to stop.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;
    private View infoWindowView;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Shown, the zoom level is written at the top right. */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
        invalidate();
    }

    /** Shown, the ground length of 100 pixels is written at the bottom left. */
    public void showScaleControl(boolean show) {
        scaleControlShown = show;
        invalidate();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops everything on the map and its listeners. */
    public void onDestroy() {
        map.clear();
        map.setOnMapLoadedCallback(null);
        map.setOnMarkerClickListener(null);
    }

    void setInfoWindowView(View view) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
        }
        infoWindowView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private boolean drawnOnce;

    /** The info window sits centred above its point. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!drawnOnce && right > left) {
            drawnOnce = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.onLoaded();
                }
            });
        }
        InfoWindow infoWindow = map.getInfoWindow();
        if (infoWindow != null && infoWindowView != null) {
            Point p = map.toScreen(infoWindow.position);
            int width = infoWindowView.getMeasuredWidth();
            int height = infoWindowView.getMeasuredHeight();
            int x = p.x - width / 2;
            int y = p.y - height + infoWindow.yOffset;
            infoWindowView.layout(x, y, x + width, y + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
        if (zoomControlsShown) {
            String zoom = String.format(Locale.CHINA, "级别 %.1f", map.getZoom());
            canvas.drawText(zoom, getWidth() - textPaint.measureText(zoom) - 8, textPaint.getTextSize() + 8, textPaint);
        }
        if (scaleControlShown) {
            double metres = 100 * map.metresPerPixel(map.getMapStatus().target);
            String scale = metres >= 1000 ? String.format(Locale.CHINA, "%.1f 公里", metres / 1000) : String.format(Locale.CHINA, "%.0f 米", metres);
            canvas.drawLine(8, getHeight() - 8, 108, getHeight() - 8, textPaint);
            canvas.drawText(scale, 8, getHeight() - 14, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return map.onTap(event.getX(), event.getY());
        }
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
