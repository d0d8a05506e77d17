/*
 * Runs forward and reverse geocoding through one map SDK GeoCoder and hands each result to a
 * caller callback as the project's own beans. The constructor creates the GeoCoder. startGeoCode
 * and startGeoReverse store their callback in a field, attach the shared listener and send the
 * request. The listener later reports success or failure to the stored callback that matches the
 * result type. Because a start call overwrites the stored callback, an earlier request of the same
 * kind that has not yet answered will report to the newer callback. Call destroy when finished.
 */
package com.welvivik.location;

import com.welvivik.foundation.log.LogUtil;
import com.welvivik.location.bean.GeoCodeBean;
import com.welvivik.location.bean.GeoErrorBean;
import com.welvivik.location.bean.PoiBean;
import com.welvivik.location.bean.ReverseCodeBean;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeUtils {
    private static final String TAG = "ReverseGeoCodeUtils";
    private GeoCoder mSearch;
    private GeoCodeCallBack geoCodeCallBack;
    private GeoReverseCallBack reverseCallBack;

    public ReverseGeoCodeUtils() {
        init();
    }

    private void init() {
        mSearch = GeoCoder.newInstance();
    }

    /**
     * Resolves a city plus address to coordinates; the answer arrives later through listener,
     * which calls onGetGeoSuccess or onGetGeoFail.
     */
    public void startGeoCode(String city, String address, GeoCodeCallBack geoCodeCallBack) {
        this.geoCodeCallBack = geoCodeCallBack;
        if (mSearch != null) {
            mSearch.setOnGetGeoCodeResultListener(listener);

        }
        mSearch.geocode(new GeoCodeOption().city(city).address(address));
    }

    /**
     * Resolves a latitude/longitude pair to address details; when mSearch is null nothing is
     * requested, so the callback is never called.
     */
    public void startGeoReverse(double lat, double lon, GeoReverseCallBack reverseCallBack) {
        this.reverseCallBack = reverseCallBack;
        if (mSearch != null) {
            mSearch.setOnGetGeoCodeResultListener(listener);
            LatLng latlng = new LatLng(lat, lon);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
        }
    }

    /**
     * Serves both request types and reads the callback fields only when a result is delivered, so
     * it reports to whichever callback was stored most recently.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null && geoCodeCallBack != null) {
                // Any code other than NO_ERROR becomes a GeoErrorBean, looked up in
                // GeoErrorBean.errors by the enum constant's name.
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    geoCodeCallBack.onGetGeoFail(GeoErrorBean.errors.get(result.error.name()));
                } else {
                    GeoCodeBean geoCodeBean = new GeoCodeBean();
                    LatLng latLng = result.getLocation();
                    geoCodeBean.lat = latLng.latitude;
                    geoCodeBean.lon = latLng.longitude;
                    geoCodeCallBack.onGetGeoSuccess(geoCodeBean);
                }
            } else {
                // A null result or a missing callback is only logged, and the caller is told
                // nothing.
                LogUtil.e(TAG,"result or geoCodeCallBack is null");
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result != null&&reverseCallBack!=null){
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    reverseCallBack.onReverseGeoCodeFail(GeoErrorBean.errors.get(result.error.name()));
                } else {
                    reverseCallBack.onReverseGeoCodeSuccess(assembleBean(result));
                }
            }else {
                LogUtil.e(TAG,"result or reverseCallBack is null");
            }
        }
    };

    /**
     * Flattens a successful reverse result into one ReverseCodeBean: coordinates, city code, the
     * address component fields, the formatted address, the semantic description and the nearby
     * points of interest.
     */
    private ReverseCodeBean assembleBean(ReverseGeoCodeResult result) {
        ReverseCodeBean bean = new ReverseCodeBean();
        LatLng latLng = result.getLocation();
        bean.lat=latLng.latitude;
        bean.lon=latLng.longitude;
        bean.cityCode=result.getCityCode();
        ReverseGeoCodeResult.AddressComponent addressDetail=result.getAddressDetail();
        bean.countryCode = addressDetail.countryCode;
        bean.countryName = addressDetail.countryName;
        bean.city = addressDetail.city;
        bean.adcode = addressDetail.adcode;
        bean.province = addressDetail.province;
        bean.district = addressDetail.district;
        bean.distance = addressDetail.distance;
        bean.town = addressDetail.town;
        bean.direction = addressDetail.direction;
        bean.street = addressDetail.street;
        bean.streetNumber = addressDetail.streetNumber;
        bean.address=result.getAddress();
        bean.sematicDescription=result.getSematicDescription();
        List<PoiInfo> poiList = result.getPoiList();
        // poiBeans is assigned only when the result holds at least one POI, so for a null or empty
        // list it keeps its default value.
        if(poiList!=null &&!poiList.isEmpty()){
            List<PoiBean> poiBeans=new ArrayList<>();
            for(PoiInfo poiInfo:poiList){
                PoiBean poiBean=new PoiBean();
                poiBean.address=poiInfo.address;
                LatLng location = poiInfo.location;
                poiBean.lat=location.latitude;
                poiBean.lon=location.longitude;
                poiBean.name=poiInfo.name;
                poiBeans.add(poiBean);
            }
            bean.poiBeans=poiBeans;
        }
        return bean;
    }

    /**
     * Releases the GeoCoder created in the constructor; call it once this helper is no longer
     * needed.
     */
    public void destroy(){
        if(mSearch!=null){
            mSearch.destroy();
        }
    }
}
