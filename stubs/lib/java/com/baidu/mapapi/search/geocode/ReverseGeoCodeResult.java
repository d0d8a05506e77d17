/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (the SDK is
 * not served): the address of a point, its parts and the places around it.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;
    String sematicDescription;
    int cityCode;
    AddressComponent addressDetail;
    List<PoiInfo> poiList;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** For example "泉城广场附近120米". */
    public String getSematicDescription() {
        return sematicDescription;
    }

    public int getCityCode() {
        return cityCode;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** Places within a few kilometres, nearest first. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public static class AddressComponent {
        public int countryCode;
        public String countryName;
        public String province;
        public String city;
        public String district;
        public String town;
        public String street;
        public String streetNumber;
        public int adcode;
        /** Metres from the nearest known place to the point. */
        public int distance;
        /** Compass direction of the point seen from that place, e.g. "东北". */
        public String direction;
    }
}
