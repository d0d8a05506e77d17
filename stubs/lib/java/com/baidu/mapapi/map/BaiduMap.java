/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the SDK is not served). Keeps what
 * the app puts on a MapView (markers, lines, circles, one info window) and where the view looks
 * (centre, zoom 3 to 21), and places points in the view with the Web Mercator projection the
 * usual web maps use (256 dp for the whole world at zoom 0). No map tiles are drawn.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05;
    private static final double EARTH_CIRCUMFERENCE_METRES = 40075016.686;

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private InfoWindow infoWindow;
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Null options add nothing and give null. */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        refresh();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
    }

    public MapStatus getMapStatus() {
        double x = worldX(target.longitude);
        double y = worldY(target.latitude);
        double halfWidth = view.getWidth() / 2.0;
        double halfHeight = view.getHeight() / 2.0;
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(fromWorld(x - halfWidth, y + halfHeight))
                .include(fromWorld(x + halfWidth, y - halfHeight))
                .build();
        return new MapStatus(target, zoom, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds, update.width > 0 ? update.width : view.getWidth(), update.height > 0 ? update.height : view.getHeight());
        } else {
            if (update.status.target != null) {
                target = update.status.target;
            }
            if (!Float.isNaN(update.status.zoom)) {
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.status.zoom));
            }
        }
        refresh();
    }

    /** Applied at once: this map does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        view.setInfoWindowView(infoWindow == null ? null : infoWindow.view);
        refresh();
    }

    public void hideInfoWindow() {
        showInfoWindow(null);
    }

    /** Called once the view is on screen; set later, it is called right away. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    void onLoaded() {
        loaded = true;
        if (onMapLoadedCallback != null) {
            onMapLoadedCallback.onMapLoaded();
        }
    }

    /** A tap at x, y (view pixels) goes to the topmost visible marker under it. */
    boolean onTap(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.visible) {
                RectF bounds = ((Marker) overlay).iconBounds(this);
                if (bounds != null && bounds.contains(x, y)) {
                    return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick((Marker) overlay);
                }
            }
        }
        return false;
    }

    void draw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            if (overlay.visible) {
                overlay.draw(canvas, this);
            }
        }
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    float getZoom() {
        return zoom;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        refresh();
    }

    void refresh() {
        view.requestLayout();
        view.invalidate();
    }

    Context getContext() {
        return view.getContext();
    }

    /** Where a point is in the view, in pixels. */
    Point toScreen(LatLng point) {
        return new Point((int) Math.round(worldX(point.longitude) - worldX(target.longitude) + view.getWidth() / 2.0),
                (int) Math.round(worldY(point.latitude) - worldY(target.latitude) + view.getHeight() / 2.0));
    }

    double metresPerPixel(LatLng at) {
        return EARTH_CIRCUMFERENCE_METRES * Math.cos(Math.toRadians(at.latitude)) / worldSize();
    }

    /** Centres the bounds and takes the largest zoom at which they fit width x height. */
    private void fit(LatLngBounds bounds, int width, int height) {
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        target = fromWorld((west + east) / 2, (north + south) / 2);
        double scale = Math.pow(2, zoom);
        double spanX = (east - west) / scale;
        double spanY = (south - north) / scale;
        if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
            double fitZoom = Math.log(Math.min(width / spanX, height / spanY)) / Math.log(2);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitZoom));
        }
    }

    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private LatLng fromWorld(double x, double y) {
        double size = worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }
}
