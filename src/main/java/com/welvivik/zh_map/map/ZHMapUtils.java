/*
 * Static helpers that drive the BaiduMap behind a ZHMapView: they move and zoom the camera, show
 * an info window, test whether a point is visible, and add markers, polylines and circles. Every
 * add method places an overlay on the map and returns it wrapped in a ZHOverlay. The show, hide
 * and clear helpers then act on those wrappers one at a time or in lists. A null ZHMapView makes
 * each method that takes one do nothing and return null, false or an empty list. Several methods
 * treat -1 as "no value" for zoom or line width.
 */
package com.welvivik.zh_map.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.welvivik.zh_map.map.bean.MapPointBean;
import com.welvivik.zh_map.map.bean.ZHOverlay;
import com.welvivik.zh_map.map.util.Utils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class ZHMapUtils {
    /**
     * Width used by the drawLine variants when the caller passes -1.
     */
    private static final int DEFAULT_LINE_WIDTH = 6;

    /**
     * yOffset goes unchanged to InfoWindow as the vertical offset from the point's position.
     */
    public static void showInfoWindow(ZHMapView mapView, View view, MapPointBean point, int yOffset) {
        if (mapView != null) {
            LatLng latlng = new LatLng(point.lat, point.lon);
            InfoWindow infoWindow = new InfoWindow(view, latlng, yOffset);
            mapView.getMap().showInfoWindow(infoWindow);
        }
    }

    public static void hideInfoWindow(ZHMapView mapView) {
        if (mapView != null) {
            mapView.getMap().hideInfoWindow();
        }
    }

    /**
     * Tests the point against the bounds currently visible in the map status, so the answer
     * changes as the user pans or zooms.
     */
    public static boolean contains(ZHMapView mapView, MapPointBean point) {
        if (mapView != null && point != null) {
            BaiduMap map = mapView.getMap();
            LatLngBounds visibleBounds = map.getMapStatus().bound;
            LatLng latLng = new LatLng(point.lat, point.lon);
            return visibleBounds.contains(latLng);
        }
        return false;
    }

    /**
     * Builds bounds that include every point, then animates the camera so those bounds fit the
     * view's current width and height.
     */
    public static void fitScreen(ZHMapView mapView, List<MapPointBean> points) {
        if (mapView != null && points != null && !points.isEmpty()) {
            BaiduMap map = mapView.getMap();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MapPointBean p : points) {
                LatLng latlng = new LatLng(p.lat, p.lon);
                builder = builder.include(latlng);
            }
            LatLngBounds latlngBounds = builder.build();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mapView.getWidth(), mapView.getHeight());
            map.animateMapStatus(u);
        }
    }

    /**
     * Moves the camera to the point without animation. A scale of -1 leaves zoom unset on the
     * builder, so the new status carries only the target; any other value becomes the zoom level.
     */
    public static void centerScreen(ZHMapView mapView, MapPointBean mapPointBean, float scale) {
        if (mapPointBean != null && mapView != null) {
            BaiduMap map = mapView.getMap();
            LatLng latlng = new LatLng(mapPointBean.lat, mapPointBean.lon);
            MapStatus.Builder builder = new MapStatus.Builder().target(latlng);
            if (scale != -1) {
                builder.zoom(scale);
            }
            MapStatus mMapStatus = builder.build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            map.setMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * Applies a status that carries only the zoom value, without animation.
     */
    public static void zoom(ZHMapView mapView, float scale) {
        if (mapView != null) {
            BaiduMap map = mapView.getMap();
            MapStatus mMapStatus = new MapStatus.Builder().zoom(scale).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            map.setMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * Steps up one level unless the current zoom equals 19 exactly; for example 18 becomes 19, and
     * 18.5 becomes 19.5.
     */
    public static void zoomIn(ZHMapView mapView) {
        if (mapView != null) {
            BaiduMap map = mapView.getMap();
            double zoomLevel = map.getMapStatus().zoom;
            if (zoomLevel != 19) {
                zoom(mapView, (float) (1 + zoomLevel));
            }
        }
    }

    /**
     * Steps down one level unless the current zoom equals 1 exactly; for example 5 becomes 4.
     */
    public static void zoomOut(ZHMapView mapView) {
        if (mapView != null) {
            BaiduMap map = mapView.getMap();
            double zoomLevel = map.getMapStatus().zoom;
            if (zoomLevel != 1) {
                zoom(mapView, (float) (zoomLevel - 1));
            }
        }
    }

    /**
     * Uses the drawable resource in resId as the icon. A missing extraBundle is replaced by an
     * empty Bundle, so the marker always carries a bundle.
     */
    public static ZHOverlay addMarker(ZHMapView mapView, MapPointBean mapPointBean) {
        if (mapView != null && mapPointBean != null) {
            BaiduMap map = mapView.getMap();
            LatLng latlng = new LatLng(mapPointBean.lat, mapPointBean.lon);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(mapPointBean.resId);
            OverlayOptions option = new MarkerOptions()
                    .position(latlng)
                    .extraInfo(mapPointBean.extraBundle == null ? new Bundle() : mapPointBean.extraBundle)
                    .icon(bitmap);

            Overlay overlay = map.addOverlay(option);
            return new ZHOverlay(overlay);
        }
        return null;
    }

    /**
     * Adds a flat marker at the first point, anchored at offsetX/offsetY and rotated by getAngle
     * toward nextMapPointBean. nextMapPointBean must be non-null because its coordinates are read
     * without a check.
     */
    public static ZHOverlay addMarkerWithAngle(ZHMapView mapView, MapPointBean mapPointBean, MapPointBean nextMapPointBean, float offsetX, float offsetY) {
        if (mapView != null && mapPointBean != null) {
            BaiduMap map = mapView.getMap();
            LatLng startLatlng = new LatLng(mapPointBean.lat, mapPointBean.lon);
            LatLng endLatlng = new LatLng(nextMapPointBean.lat, nextMapPointBean.lon);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(mapPointBean.resId);

            OverlayOptions option = new MarkerOptions()
                    .flat(true)
                    .anchor(offsetX, offsetY)
                    .position(startLatlng)
                    .extraInfo(mapPointBean.extraBundle == null ? new Bundle() : mapPointBean.extraBundle)
                    .icon(bitmap)
                    .rotate((float) getAngle(startLatlng, endLatlng));

            Overlay overlay = map.addOverlay(option);
            return new ZHOverlay(overlay);
        }
        return null;
    }

    /**
     * Turns the direction from fromPoint to toPoint into degrees using the latitude/longitude
     * slope: atan gives the line's angle, 180 is added when needed and 90 is subtracted. Example:
     * from (0,0) to lat 1, lon 1 the slope is 1, atan gives 45 and nothing is added, so the result
     * is -45. To lat -1, lon -1 the slope is also 1, but the product is negative, giving 45 + 180
     * - 90 = 135.
     */
    private static double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        // Equal longitudes mean a north-south line: the result is 0 when the target is further
        // north, otherwise 180, including when the two points are identical.
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // Latitude change times slope has the sign of the longitude change, so a negative product
        // means the target lies to the west. atan only covers -90 to 90, so 180 is added for that
        // half.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * Latitude change per unit of longitude change; Double.MAX_VALUE marks the vertical case,
     * where that ratio is undefined.
     */
    private static double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;
    }

    /**
     * Adds each point through addMarker in input order. A null point yields a null entry, so the
     * list keeps one element per input point.
     */
    public static List<ZHOverlay> addMarkers(ZHMapView mapView, List<MapPointBean> mapPoints) {
        List<ZHOverlay> zhOverlays = new ArrayList<>();
        if (mapView != null && mapPoints != null && !mapPoints.isEmpty()) {
            for (MapPointBean mapPoint : mapPoints) {
                ZHOverlay zhOverlay = addMarker(mapView, mapPoint);
                zhOverlays.add(zhOverlay);
            }
        }
        return zhOverlays;
    }

    /**
     * Draws one single-colour polyline through the points in order; a width of -1 selects
     * DEFAULT_LINE_WIDTH.
     */
    public static ZHOverlay drawLine(ZHMapView mapView, List<MapPointBean> points, int color, int width) {
        if (mapView != null && points != null && !points.isEmpty()) {
            if (width == -1) {
                width = DEFAULT_LINE_WIDTH;
            }
            List<LatLng> latLngs = new ArrayList<>();
            for (MapPointBean point : points) {
                latLngs.add(new LatLng(point.lat, point.lon));
            }
            BaiduMap map = mapView.getMap();
            OverlayOptions ooPolyline = new PolylineOptions().width(width).color(color).points(latLngs);

            Overlay overlay = map.addOverlay(ooPolyline);
            return new ZHOverlay(overlay);
        }
        return null;
    }

    /**
     * Same as the single-colour version, but passes the colour list to colorsValues instead of one
     * colour.
     */
    public static ZHOverlay drawLine(ZHMapView mapView, List<MapPointBean> points, List<Integer> colors, int width) {
        if (mapView != null && points != null && !points.isEmpty()) {
            if (width == -1) {
                width = DEFAULT_LINE_WIDTH;
            }
            List<LatLng> latLngs = new ArrayList<>();
            for (MapPointBean point : points) {
                latLngs.add(new LatLng(point.lat, point.lon));
            }
            BaiduMap map = mapView.getMap();
            OverlayOptions ooPolyline = new PolylineOptions().width(width).colorsValues(colors).points(latLngs);
            return new ZHOverlay(map.addOverlay(ooPolyline));
        }
        return null;
    }

    /**
     * Draws a dotted polyline textured with one bitmap loaded from the named asset. The index list
     * holds only 0, the position of that bitmap in the texture list.
     */
    public static ZHOverlay drawLineWithArrow(ZHMapView mapView, List<MapPointBean> points, List<Integer> colors, String arrowAsset, int width) {
        if (mapView != null && points != null && !points.isEmpty()) {
            if (width == -1) {
                width = DEFAULT_LINE_WIDTH;
            }
            List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
            BitmapDescriptor mBlueTexture = BitmapDescriptorFactory.fromAsset(arrowAsset);
            textureList.add(mBlueTexture);
            List<Integer> textureIndexs = new ArrayList<Integer>();
            textureIndexs.add(0);

            List<LatLng> latLngs = new ArrayList<>();
            for (MapPointBean point : points) {
                latLngs.add(new LatLng(point.lat, point.lon));
            }
            BaiduMap map = mapView.getMap();
            OverlayOptions ooPolyline = new PolylineOptions().width(width)
                    .points(latLngs)
                    .dottedLine(true)
                    .customTextureList(textureList)
                    .textureIndex(textureIndexs);
            return new ZHOverlay(map.addOverlay(ooPolyline));
        }
        return null;
    }

    /**
     * Draws a filled circle of the given radius around the coordinates, with no stroke set.
     */
    public static ZHOverlay drawCircle(ZHMapView mapView, double lat, double lon, int radius, int color) {
        if (mapView == null) {
            return null;
        }
        BaiduMap map = mapView.getMap();
        LatLng llCircle = new LatLng(lat, lon);
        OverlayOptions ooCircle = new CircleOptions().fillColor(color)
                .center(llCircle).radius(radius);
        return new ZHOverlay(map.addOverlay(ooCircle));
    }

    /**
     * Same as the plain circle, but adds an outline built from strokeWidth and strokeColor.
     */
    public static ZHOverlay drawCircle(ZHMapView mapView, double lat, double lon, int radius, int fillColor, int strokeWidth, int strokeColor) {
        if (mapView == null) {
            return null;
        }
        Stroke stroke = new Stroke(strokeWidth, strokeColor);
        BaiduMap map = mapView.getMap();
        LatLng llCircle = new LatLng(lat, lon);
        OverlayOptions ooCircle = new CircleOptions().fillColor(fillColor)
                .center(llCircle).stroke(stroke).radius(radius);
        return new ZHOverlay(map.addOverlay(ooCircle));
    }

    /**
     * Null is ignored, so single results from the add helpers can be passed straight in.
     */
    public static void clearOverlay(ZHOverlay overlay) {
        if (overlay != null) {
            overlay.remove();
        }
    }

    public static void showOverlay(ZHOverlay overlay) {
        if (overlay != null) {
            overlay.showOverlay();
        }
    }

    public static void hideOverlay(ZHOverlay overlay) {
        if (overlay != null) {
            overlay.hideOverlay();
        }
    }

    /**
     * Works through clearOverlay, which skips null entries such as those addMarkers returns for
     * null points.
     */
    public static void clearOverlays(List<ZHOverlay> overlays) {
        if (overlays != null && !overlays.isEmpty()) {
            for (ZHOverlay overlay : overlays) {
                clearOverlay(overlay);
            }
        }
    }

    public static void showOverlays(List<ZHOverlay> overlays) {
        if (overlays != null && !overlays.isEmpty()) {
            for (ZHOverlay overlay : overlays) {
                showOverlay(overlay);
            }
        }
    }

    /**
     * Hides each non-null overlay through hideOverlay; showOverlays is the matching way to bring
     * them back.
     */
    public static void hideOverlays(List<ZHOverlay> overlays) {
        if (overlays != null && !overlays.isEmpty()) {
            for (ZHOverlay overlay : overlays) {
                hideOverlay(overlay);
            }
        }
    }

    /**
     * Renders the icon from a layout. Utils.getBitmapWithImage receives layoutRes, resId, the text
     * under bundle key showExtra and the colour under text_color (-1 when absent). Without a
     * bundle, the text is empty and the colour is -1.
     */
    public static ZHOverlay addMarkerWithDrawable(Context context, ZHMapView mapView, MapPointBean mapPointBean, int layoutRes) {
        if (mapView != null && mapView.getMap() != null) {
            BaiduMap baiduMap = mapView.getMap();
            LatLng point = new LatLng(mapPointBean.lat, mapPointBean.lon);
            String showExtra = "";
            int textColor = -1;
            if (mapPointBean.extraBundle != null) {
                showExtra = mapPointBean.extraBundle.getString("showExtra");
                textColor = mapPointBean.extraBundle.getInt("text_color", -1);
            }
            Bitmap bitmap = Utils.getBitmapWithImage(context, showExtra, textColor, layoutRes, mapPointBean.resId);
            BitmapDescriptor bm = BitmapDescriptorFactory.fromBitmap(bitmap);
            OverlayOptions option = null;
            if (bm != null) {
                option = new MarkerOptions().position(point).extraInfo(mapPointBean.extraBundle == null ? new Bundle() : mapPointBean.extraBundle)
                        .icon(bm);
            }
            Overlay overlay = baiduMap.addOverlay(option);
            return new ZHOverlay(overlay);
        }
        return null;
    }

    /**
     * Uses a ready-made bitmap as the icon; as in the other add helpers, a missing extraBundle
     * becomes an empty Bundle.
     */
    public static ZHOverlay addMarkerWithDrawable(ZHMapView mapView, MapPointBean mapPointBean, Bitmap bitmap) {
        if (mapView != null && mapView.getMap() != null) {
            BaiduMap baiduMap = mapView.getMap();
            LatLng point = new LatLng(mapPointBean.lat, mapPointBean.lon);
            BitmapDescriptor bm = BitmapDescriptorFactory.fromBitmap(bitmap);
            OverlayOptions option = null;
            if (bm != null) {
                option = new MarkerOptions().position(point).extraInfo(mapPointBean.extraBundle == null ? new Bundle() : mapPointBean.extraBundle)
                        .icon(bm);
            }
            Overlay overlay = baiduMap.addOverlay(option);
            return new ZHOverlay(overlay);
        }
        return null;
    }

    /**
     * Pairs bitmap i with point i and skips any point whose bitmap is null or lies past the end of
     * bms. The result can therefore be shorter than mapPoints, and its indices need not match.
     * Example: three points and two bitmaps yield at most two overlays.
     */
    public static List<ZHOverlay> addMarkersWithDrawable(ZHMapView mapView, List<MapPointBean> mapPoints, List<Bitmap> bms) {
        List<ZHOverlay> overlays = new ArrayList<>();
        if (mapView != null && mapView.getMap() != null) {
            for (int i = 0; i < mapPoints.size(); i++) {
                MapPointBean p = mapPoints.get(i);
                Bitmap bm = null;
                if (bms.size() > i) {
                    bm = bms.get(i);
                }
                if (bm != null) {
                    ZHOverlay overlay = addMarkerWithDrawable(mapView, p, bm);
                    overlays.add(overlay);
                }

            }
        }
        return overlays;
    }


    /**
     * Renders every point through the layout-based addMarkerWithDrawable and adds one overlay per
     * point, in input order.
     */
    public static List<ZHOverlay> addMarkersWithDrawable(Context context, ZHMapView mapView, List<MapPointBean> mapPoints, int layoutRes) {
        List<ZHOverlay> overlays = new ArrayList<>();
        if (mapView != null && mapView.getMap() != null) {
            for (MapPointBean p : mapPoints) {
                ZHOverlay overlay = addMarkerWithDrawable(context, mapView, p, layoutRes);
                overlays.add(overlay);
            }
        }
        return overlays;
    }


    /**
     * Calls clear on the map itself rather than removing ZHOverlay wrappers one by one.
     */
    public static void clearAll(ZHMapView mapView) {
        if (mapView != null) {
            BaiduMap map = mapView.getMap();
            map.clear();
        }
    }
}
