/*
 * Puts a Baidu MapView inside a FrameLayout, so screens work with this view and its own callback
 * interfaces instead of the SDK's. The constructor creates the MapView and makes it fill the
 * frame. getMap exposes the underlying BaiduMap. The two listener setters adapt app callbacks to
 * the SDK's. The lifecycle methods only forward to the MapView.
 */
package com.welvivik.zh_map.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.welvivik.zh_map.map.bean.ZHMarker;

/**
 * The map view of the app: a Baidu MapView, with callbacks in the app's own types. The hosting
 * screen passes on its onResume, onPause and onDestroy.
 */
public class ZHMapView extends FrameLayout {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(ZHMarker marker);
    }

    private MapView mapView;

    public ZHMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MapView is made in code with this view's context, so the map exists whatever the
        // inflated XML holds.
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return mapView.getMap();
    }

    public void showZoomControls(boolean show) {
        mapView.showZoomControls(show);
    }

    public void showScaleControl(boolean show) {
        mapView.showScaleControl(show);
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // A null callback is passed on as null, which clears the SDK listener instead of wrapping
        // a null.
        getMap().setOnMapLoadedCallback(callback == null ? null : new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        getMap().setOnMarkerClickListener(listener == null ? null : new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each click wraps the SDK Marker in a new ZHMarker, and the listener's boolean
                // goes back to the SDK unchanged.
                return listener.onMarkerClick(new ZHMarker(marker));
            }
        });
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }
}
