/*
 * Draws station markers and trip tracks on a ZHMapView through ZHMapUtils. The marker methods turn
 * integer points in 1/100000 degree units, the unit nmeaToEngine produces, back into degrees, give
 * each a drawable stamped with its 1-based number, and tag it with its list index and matching
 * station. showTripZhMapLine instead filters a trip's track to valid coordinates and draws a
 * coloured line with start and end markers. Both marker methods, and the trip method whenever it
 * draws, clear every overlay first, so only the latest drawing remains.
 */
package com.welvivik.driverapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.analysis.beans.TripInfo;
import com.welvivik.driverapp.modules.analysis.beans.TripTrackDetailedListItem;
import com.welvivik.driverapp.modules.subscribe.entity.StationBean;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;
import com.welvivik.zh_map.map.bean.ZHOverlay;

import java.util.ArrayList;
import java.util.List;

public class MapController {

    /**
     * 将浮点型经纬度转换为以 1/100000 度为单位的整数经纬度
     *
     * @param fLatLon
     * @return
     */
    public static int nmeaToEngine(double fLatLon) {

        int chg_Val;
        int fLatLon_x100000 = 100000;

        // Scales degrees to 1/100000 degree and truncates toward zero: 39.5 becomes 3950000 and
        // -0.000015 becomes -1; beyond about 21474.8 degrees the cast clamps to the int limits.
        fLatLon = (fLatLon_x100000 * fLatLon);

        chg_Val = (int) fLatLon;

        return chg_Val;
    }

    /**
     * 添加标记点的方法
     *
     * @param mapView
     * @param points            点 经纬度（1/100000 度）
     * @param stationBeanList
     * @param isHaveCarLocation 最后一个点是否是车坐标
     * @return 点实例 集合
     */
    public static List<ZHOverlay> addMarkersWithNum(ZHMapView mapView, List<android.graphics.Point> points, List<StationBean> stationBeanList, boolean isHaveCarLocation) {

        // 点
        ArrayList<MapPointBean> mapPointList = new ArrayList<>();
        // 一一对应点的bitmap
        List<Bitmap> mapBitmapList = new ArrayList<>();

        // 清空所有图层信息
        ZHMapUtils.clearAll(mapView);

        // Bitmap and point bean are added in the same iteration, so bitmap n belongs to point n
        // when both lists reach addMarkersWithDrawable. A point whose work throws is logged and
        // left out of both lists.
        for (int i = 0; i < points.size(); i++) {

            android.graphics.Point point = points.get(i);

            MapPointBean mapPoint = new MapPointBean();
            try {
                // y holds latitude and x longitude, e.g. y 3990000 gives 39.9; a null point gets
                // -1000 for both, outside any valid coordinate range.
                mapPoint.lat = point == null ? -1000 : (Double.valueOf(point.y / 100000.0));
                mapPoint.lon = point == null ? -1000 : (Double.valueOf(point.x / 100000.0));
                // 携带数据
                Bundle extraBundle = new Bundle();
                // 所在集合位置
                extraBundle.putInt("pointPosition", i);
                // 传点对象
                if(i < stationBeanList.size())
                    extraBundle.putSerializable("station_bean_key", stationBeanList.get(i));

                // Stations are matched by index, so points beyond the station list, such as a
                // trailing car position, carry only pointPosition.
                mapPoint.extraBundle = extraBundle;

                // Only the last point can be the car: with the flag set and three points, indices
                // 0 and 1 get station icons labelled 1 and 2, and index 2 gets the location icon.
                if (i == (points.size() - 1) && isHaveCarLocation) {
                    // 车辆位置
                    mapBitmapList.add(BitmapFactory.decodeResource(mapView.getResources(), R.drawable.ic_mylocation));
                } else {
                    // 经停点
                    mapBitmapList.add(getNumBitmap(mapView, R.drawable.ic_station_nomal, String.valueOf(i + 1)));
                }

                mapPointList.add(mapPoint);

            } catch (Exception e) {
                LogUtil.e("MapController", e.getMessage());
            }
        }

        List<ZHOverlay> zhOverlays = ZHMapUtils.addMarkersWithDrawable(mapView, mapPointList, mapBitmapList);

        // 让显示最佳比例
        ZHMapUtils.fitScreen(mapView, mapPointList);
        return zhOverlays;
    }


    /**
     * 添加标记点的方法
     *
     * @param mapView
     * @param points            点 经纬度（1/100000 度）
     * @param stationBeanList
     * @param pointPosition     选中点的
     * @param isHaveCarLocation 最后一个点是否是车坐标
     * @return 点实例 集合
     */
    public static List<ZHOverlay> changMarkersStatusWithNum(ZHMapView mapView, List<android.graphics.Point> points, List<StationBean> stationBeanList, int pointPosition, boolean isHaveCarLocation) {

        // 点
        ArrayList<MapPointBean> mapPointList = new ArrayList<>();
        // 一一对应点的bitmap
        List<Bitmap> mapBitmapList = new ArrayList<>();

        // 清空所有图层信息
        ZHMapUtils.clearAll(mapView);

        // Built the same way as addMarkersWithNum except that the station at pointPosition gets
        // the selected drawable; a pointPosition out of range, or on the car point, highlights
        // nothing.
        for (int i = 0; i < points.size(); i++) {

            android.graphics.Point point = points.get(i);

            MapPointBean mapPoint = new MapPointBean();
            try {
                mapPoint.lat = point == null ? -1000 : (Double.valueOf(point.y / 100000.0));
                mapPoint.lon = point == null ? -1000 : (Double.valueOf(point.x / 100000.0));
                // 携带数据
                Bundle extraBundle = new Bundle();
                // 所在集合位置
                extraBundle.putInt("pointPosition", i);
                // 传点对象
                if(i < stationBeanList.size())
                    extraBundle.putSerializable("station_bean_key", stationBeanList.get(i));

                mapPoint.extraBundle = extraBundle;

                if (i == (points.size() - 1) && isHaveCarLocation) {
                    // 车辆位置
                    mapBitmapList.add(BitmapFactory.decodeResource(mapView.getResources(), R.drawable.ic_mylocation));
                } else {
                    // 经停点
                    if(i == pointPosition)//当前选中的点
                        mapBitmapList.add(getNumBitmap(mapView, R.drawable.ic_station_select, String.valueOf(i + 1)));
                    else
                        mapBitmapList.add(getNumBitmap(mapView, R.drawable.ic_station_nomal, String.valueOf(i + 1)));
                }

                mapPointList.add(mapPoint);

            } catch (Exception e) {
                LogUtil.e("MapController", e.getMessage());
            }
        }

        // Unlike addMarkersWithNum, the view is not refitted after redrawing.
        List<ZHOverlay> zhOverlays = ZHMapUtils.addMarkersWithDrawable(mapView, mapPointList, mapBitmapList);

        return zhOverlays;
    }

    /**
     * 获取加覆盖的图片
     *
     * @param resId
     * @param name
     * @return
     */
    private static Bitmap getNumBitmap(ZHMapView mapView, int resId, String name) {
        // Decoded resource bitmaps can be immutable and a Canvas needs a mutable one, so a mutable
        // ARGB_8888 copy is drawn on.
        Bitmap bitmap = BitmapFactory.decodeResource(mapView.getContext().getResources(), resId);
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        int size = bitmap.getWidth();

        Canvas canvas = new Canvas(bitmap);

        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(Color.parseColor("#333333"));
        // Text height is a quarter of the icon width, e.g. 20px text on an 80px-wide icon.
        paint.setTextSize(size * 0.25f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text vertically: with a rect from 0 to 80, font top -20 and bottom 5,
        // baseline = (80 + 0 - 5 + 20) / 2 = 47.5.
        float baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(name, rect.centerX(), baseline, paint);
        return bitmap;
    }


    /**
     * @param mapView
     */
    public static void showTripZhMapLine(ZHMapView mapView, TripInfo tripInfo, boolean isSpeed) {

        // With no trip or no track points nothing is drawn and the map is left untouched.
        if (tripInfo == null || tripInfo.trackDetailedList == null || tripInfo.trackDetailedList.length <= 0) {
            return;
        }
        TripTrackDetailedListItem[] mLocations = tripInfo.trackDetailedList;

        List<MapPointBean> gpsPoints = new ArrayList<MapPointBean>();
        List<MapPointBean> bothPoints = new ArrayList<MapPointBean>();
        List<Integer> colorList = new ArrayList<Integer>();
        Integer lastColor = 0;
        for (int i = 0; i < mLocations.length; i++) {
            double longitude = mLocations[i].longitude;

            double latitude = mLocations[i].latitude;

            LogUtil.d("zhmapview", "## 经度(-180至180):" + mLocations[i].longitude + ",纬度(-90至90):" + mLocations[i].latitude);//开始绘制

            // Out-of-range points are skipped together with their colour, keeping colorList
            // aligned with gpsPoints; colours are read at track index i, so the info lists are
            // indexed like trackDetailedList.
            if (longitude >= -180 && longitude <= 180 && latitude >= -90 && latitude <= 90) {
                MapPointBean pointBean = new MapPointBean();
                pointBean.lat = mLocations[i].latitude;
                pointBean.lon = mLocations[i].longitude;
                gpsPoints.add(pointBean);
                if (isSpeed) {
                    // A speed colour equal to the previous valid point's raw colour is bumped by
                    // one: colours 3, 3, 5 become 3, 4, 5, and 3, 3, 3 become 3, 4, 4.
                    if (i == 0 || lastColor != tripInfo.speedinfoList[i].colour)//第一次绘制or点的颜色满足速度颜色表变化
                        colorList.add(tripInfo.speedinfoList[i].colour);
                    else //当要绘制点的颜色和当前颜色表的颜色一致时
                        colorList.add(tripInfo.speedinfoList[i].colour + 1);//当前颜色加1
                    lastColor = tripInfo.speedinfoList[i].colour;
                } else
                    colorList.add(tripInfo.oilinfoList[i].colour);

            }
        }

        // At least three valid points are needed before the map is cleared and redrawn; with
        // fewer, the previous drawing stays.
        if (gpsPoints.size() > 2) {


            ZHMapUtils.clearAll(mapView);

            ZHMapUtils.drawLine(mapView, gpsPoints, colorList, 8);
            ZHMapUtils.drawLineWithArrow(mapView, gpsPoints, colorList, "icon_road_arrow.png", 8);

            MapPointBean mapPointStart = gpsPoints.get(0);
            // The start and end beans are the same objects held in gpsPoints, so setting resId
            // also changes those entries before fitScreen receives them.
            mapPointStart.resId = R.drawable.ic_start_small;

            MapPointBean mapPointEnd = gpsPoints.get(gpsPoints.size() - 1);
            mapPointEnd.resId = R.drawable.ic_end_small;

            bothPoints.add(mapPointStart);
            bothPoints.add(mapPointEnd);


            ZHMapUtils.addMarkers(mapView, bothPoints);

            ZHMapUtils.fitScreen(mapView, gpsPoints);
        }

    }

}
