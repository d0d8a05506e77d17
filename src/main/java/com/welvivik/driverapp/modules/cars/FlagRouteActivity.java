/*
 * Loads the route named by the intent's "route_id" through CarWebRequest with a progress
 * indicator. On success it retitles the screen "start → end" and shows ModelTrackFragment with the
 * route id and both endpoint names as arguments. On failure it lets the default handling run, then
 * closes. The request is made only on first creation, and the indicator kept for it is released in
 * onDestroy.
 */
package com.welvivik.driverapp.modules.cars;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.cars.entity.FlagRouteInfo;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

/**
 * The route a car is assigned to (extra "route_id"): loads the route, titles the screen with its
 * start and end, and shows the standard model's track on it.
 */
public class FlagRouteActivity extends TitlebarActivity {

    private ProgressDialogIndicator mProgressDialogIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("行驶路线");
        if (savedInstanceState == null) {
            final String routeId = getIntent().getStringExtra("route_id");
            mProgressDialogIndicator = new ProgressDialogIndicator(this);
            CarWebRequest.getFlagRouteInfo(this, routeId, mProgressDialogIndicator, new CommonCallback<FlagRouteInfo>() {
                @Override
                public void onSuccess(FlagRouteInfo routeInfo, CommonMessage msg, String response) {
                    // The answer can arrive after the screen began closing. A null body keeps the
                    // default title and shows no fragment.
                    if (isFinishing() || routeInfo == null) {
                        return;
                    }
                    setTitle(routeInfo.startPointName + " → " + routeInfo.endPointName);
                    Bundle args = new Bundle();
                    args.putString("route_id", routeId);
                    args.putString("startPointName", routeInfo.startPointName);
                    args.putString("endPointName", routeInfo.endPointName);
                    showFragment(new ModelTrackFragment(), false, args);
                }

                @Override
                public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
                    // The default failure handling runs first, and its result is passed on. The
                    // screen then closes on every failure.
                    boolean handled = super.onFailure(code, e, msg, response);
                    finish();
                    return handled;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // This stays null when the activity was recreated from saved state, because no request was
        // made then.
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }
}
