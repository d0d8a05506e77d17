/*
 * Shows a map screen with custom zoom and locate buttons and hosts a ServerStationListFragment
 * over it. The launching intent's extras go to the fragment unchanged, and may be null. Code
 * outside this class supplies the vehicle position through setWorldPoint, and the locate button
 * centers the map on it. The map's resume, pause and destroy calls follow the activity's lifecycle
 * through the overrides below.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.CanbackTitleBarActivity;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;

public class ServerStationListActivity extends CanbackTitleBarActivity {

    /**
     * Public so code outside the activity can reach the map.
     */
    public ZHMapView zhMapView;
    private ImageView ivZoomOut;
    private ImageView ivZoomIn;
    private ImageView imgTomylocation;
    private Point worldPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titlebar_map_activity);
        setTitleBarView((TitleBarView) findViewById(R.id.titlebarview1));
        zhMapView = (ZHMapView) findViewById(R.id.zh_mapView);
        ivZoomOut = (ImageView) findViewById(R.id.iv_zoomout);
        ivZoomIn = (ImageView) findViewById(R.id.iv_zoomin);
        imgTomylocation = (ImageView) findViewById(R.id.img_tomylocation);
        ivZoomIn.setOnClickListener(OnZoominClick);
        ivZoomOut.setOnClickListener(OnZoomoutClick);
        imgTomylocation.setOnClickListener(OnToMyLocationClick);
        // The map's built-in scale and zoom widgets are hidden, and the two image buttons take
        // over zooming.
        zhMapView.showScaleControl(false);
        zhMapView.showZoomControls(false);
        // Unlike the sibling activities, a new fragment is shown on every onCreate, whether or not
        // there is saved state.
        ServerStationListFragment fragment = new ServerStationListFragment();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            fragment.setArguments(bundle);
        }
        showFragment(fragment, false);
    }

    View.OnClickListener OnZoominClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZHMapUtils.zoomIn(zhMapView);
        }
    };

    View.OnClickListener OnZoomoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ZHMapUtils.zoomOut(zhMapView);
        }
    };

    View.OnClickListener OnToMyLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (worldPoint != null) {
                MapPointBean mapPointBean = new MapPointBean();
                // The point holds coordinates as integers scaled by 100000. For example x =
                // 11640000 and y = 3990000 give lon 116.4 and lat 39.9.
                mapPointBean.lat = worldPoint.y / 100000D;
                mapPointBean.lon = worldPoint.x / 100000D;
                ZHMapUtils.centerScreen(zhMapView, mapPointBean, -1.0F);
            } else {
                alert("无法获取车辆位置");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is told of destruction after the activity's own teardown, then dropped so
        // the null checks in onResume and onPause skip it.
        if (zhMapView != null) {
            zhMapView.onDestroy();
        }
        zhMapView = null;
    }

    /**
     * Until this is called, pressing the locate button only shows the "cannot get vehicle
     * position" alert.
     */
    public void setWorldPoint(Point worldPoint) {
        this.worldPoint = worldPoint;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (zhMapView != null) {
            zhMapView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (zhMapView != null) {
            zhMapView.onPause();
        }

    }

}
