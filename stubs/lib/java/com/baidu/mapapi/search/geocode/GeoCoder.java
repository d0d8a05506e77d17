/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder (the SDK is not served;
 * its search service is online). Answers from a small table of known places: an address is found
 * when the city matches and the address names the place, its street or its district; a point gets
 * the address of the nearest place within 100 km, with the places within 5 km as POIs. Results
 * come to the listener later on the main thread, as from the online service.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * geocode removes every 市 from the city. It then takes the first row whose city starts with that
 * text and whose name, street or district appears in the address; an empty city or address never
 * matches. reverseGeoCode keeps the closest row within 100 km, and a later row wins a tie. It
 * reports the rounded distance in metres and the eight-sector compass point of the searched
 * location as seen from that row: 50° east of north rounds to 东北. POIs come sorted by distance.
 * Both calls post to the main looper, and the listener is read only when the post runs, so
 * destroy() drops any result not yet delivered.
 */
public class GeoCoder {

    /** name, street, street number, district, city, province, adcode, city code, latitude, longitude */
    private static final Object[][] PLACES = {
            {"天安门", "东长安街", "1号", "东城区", "北京市", "北京市", 110101, 131, 39.908722, 116.397499},
            {"泉城广场", "泺源大街", "1号", "历下区", "济南市", "山东省", 370102, 288, 36.662170, 117.021650},
            {"五四广场", "东海西路", "35号", "市南区", "青岛市", "山东省", 370202, 236, 36.062620, 120.384460},
            {"潍坊站", "北宫东街", "2号", "奎文区", "潍坊市", "山东省", 370705, 287, 36.713150, 119.130310},
            {"人民广场", "人民大道", "200号", "黄浦区", "上海市", "上海市", 310101, 289, 31.231706, 121.475285},
            {"解放碑", "民族路", "177号", "渝中区", "重庆市", "重庆市", 500103, 132, 29.557140, 106.577530},
    };
    private static final double NEAREST_WITHIN_METRES = 100000;
    private static final double POI_WITHIN_METRES = 5000;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        String city = option.city == null ? "" : option.city.replace("市", "");
        String address = option.address == null ? "" : option.address;
        for (Object[] place : PLACES) {
            boolean cityMatches = !city.isEmpty() && ((String) place[4]).startsWith(city);
            boolean addressMatches = !address.isEmpty() && (address.contains((String) place[0])
                    || address.contains((String) place[1]) || address.contains((String) place[3]));
            if (cityMatches && addressMatches) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.location = location(place);
                break;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        LatLng point = option.location;
        Object[] nearest = null;
        double nearestDistance = NEAREST_WITHIN_METRES;
        List<Object[]> near = new ArrayList<>();
        for (Object[] place : PLACES) {
            double distance = distance(point, location(place));
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
            if (distance <= POI_WITHIN_METRES) {
                near.add(place);
            }
        }
        if (nearest != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.location = point;
            result.cityCode = (Integer) nearest[7];
            result.address = address(nearest);
            result.sematicDescription = String.format(Locale.CHINA, "%s附近%d米", nearest[0], Math.round(nearestDistance));
            ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
            component.countryCode = 0;
            component.countryName = "中国";
            component.province = (String) nearest[5];
            component.city = (String) nearest[4];
            component.district = (String) nearest[3];
            component.town = "";
            component.street = (String) nearest[1];
            component.streetNumber = (String) nearest[2];
            component.adcode = (Integer) nearest[6];
            component.distance = (int) Math.round(nearestDistance);
            component.direction = direction(location(nearest), point);
            result.addressDetail = component;
            result.poiList = new ArrayList<>();
            Collections.sort(near, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return Double.compare(distance(point, location(a)), distance(point, location(b)));
                }
            });
            for (Object[] place : near) {
                PoiInfo poi = new PoiInfo();
                poi.name = (String) place[0];
                poi.address = address(place);
                poi.location = location(place);
                result.poiList.add(poi);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    /** No result is delivered after this. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static LatLng location(Object[] place) {
        return new LatLng((Double) place[8], (Double) place[9]);
    }

    private static String address(Object[] place) {
        String province = place[5].equals(place[4]) ? "" : (String) place[5];
        return province + place[4] + place[3] + place[1] + place[2];
    }

    /** Metres along the earth's surface (haversine). */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String direction(LatLng from, LatLng to) {
        double angle = Math.toDegrees(Math.atan2(to.longitude - from.longitude, to.latitude - from.latitude));
        return DIRECTIONS[(int) Math.round((angle + 360) % 360 / 45) % 8];
    }
}
