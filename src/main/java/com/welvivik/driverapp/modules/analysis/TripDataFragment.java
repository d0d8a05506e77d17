/*
 * Web fragment that builds the trip-details page URL from the encoded user token plus tripId and
 * tripDate from its arguments, then loads it.
 */
package com.welvivik.driverapp.modules.analysis;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.utils.UrlHelper;
import com.welvivik.foundation.log.LogUtil;

public class TripDataFragment extends WebviewFragment {

    private String url;

    @Override
    protected void onInitData(Bundle arguments) {

        String token = MyAppliation.getApplication().getUserInfo().getToken();
        token = UrlHelper.UrlEncode(token);
        // Arguments are the launching intent's extras, as set by AnalysisDetailActivity. Both
        // values go in unencoded, and a missing one becomes "null"; for example, tripId "42" adds
        // "&tripId=42".
        String tripId = getArguments().getString("tripId");
        String tripDate = getArguments().getString("tripDate");
        StringBuilder sb = new StringBuilder();
        sb.append("http://h5host.example:18080/driverh5");
        sb.append("/hys-travelDetails/details.html");
        sb.append("?token=").append(token);
        sb.append("&tripId=").append(tripId);
        sb.append("&tripDate=").append(tripDate);
        url = sb.toString();
        LogUtil.i("TripDataFragment", "tripId=" + tripId + ", tripDate=" + tripDate);
        loadURL(url);
    }


}
