/*
 * Shows the same service station panel as the location fragment, but owns a map view inside its
 * own layout, with custom zoom buttons and a button that centres the map on the station. Markers
 * are drawn both when the map reports it has loaded and when the vehicle-position reply arrives,
 * so whichever comes second draws the final state from the stored coordinates. Pause, resume and
 * destroy are forwarded to the map view. A handler message with what 1 asks for the vehicle
 * position again while the fragment is visible. Tapping the panel offers to call the station.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.CanbackTitleBarFragment;
import com.welvivik.driverapp.modules.subscribe.entity.StationInfoBean;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStationLocationFragment2 extends CanbackTitleBarFragment implements View.OnClickListener {
    private View rootView;
    private StationInfoBean stationInfoBean;
    private RelativeLayout rel_station;
    private TextView tv_name, tv_address, tv_tel;
    private ZHMapView zhMapView;
    private ImageView ivZoomIn, ivZoomOut, imgTomylocation;
    /**
     * Vehicle position in degrees. It stays zero until a valid reply arrives, and onMapLoaded uses
     * that to decide whether to draw the vehicle.
     */
    private double currentLon, currentLat;
    /**
     * The station marker, stored only when the station coordinates pass the range check. While it
     * is null, the centre button only shows an alert.
     */
    private MapPointBean worldMapPoint;
    /**
     * Created together with the fragment and set to null in onDestroy, after its queued messages
     * are removed.
     */
    private Handler handler = new MyHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.stationInfoBean = getArgument();
        if (stationInfoBean == null) {
            // Only a toast: with a null station, onCreateView skips initView, so the map and its
            // lifecycle calls stay inactive.
            Toast.makeText(titlebarActivity, "服务站信息异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so the setup and the position request run once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.serverstation_location_fragment2, null);
            // Without a station there is nothing to show or locate; onCreate has said so.
            if (stationInfoBean == null) {
                return rootView;
            }
            initView();
            initData();
        }
        return rootView;
    }

    private void initView() {
        // Unlike the location fragment, the map view comes from this fragment's own layout, so
        // this fragment drives its lifecycle.
        zhMapView = (ZHMapView) rootView.findViewById(R.id.zh_mapView);
        rel_station = (RelativeLayout) rootView.findViewById(R.id.rel_station);
        tv_name = (TextView) rootView.findViewById(R.id.tv_station_name);
        tv_address = (TextView) rootView.findViewById(R.id.tv_station_address);
        tv_tel = (TextView) rootView.findViewById(R.id.tv_station_tel);
        rel_station.setOnClickListener(this);

        //地图控件
        ivZoomIn = (ImageView) rootView.findViewById(R.id.iv_zoomin);
        ivZoomOut = (ImageView) rootView.findViewById(R.id.iv_zoomout);
        imgTomylocation = (ImageView) rootView.findViewById(R.id.img_tomylocation);
        // Despite the button's name, it centres on the station point held in worldMapPoint, not on
        // the vehicle.
        imgTomylocation.setOnClickListener(OnToMyLocationClick);
        // Draws the markers once the map has loaded, with the vehicle position if a valid one came
        // earlier (it is never stored as zero).
        zhMapView.setOnMapLoadedCallback(new ZHMapView.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                setMapView(currentLon != 0 && currentLat != 0);
            }
        });
        // The built-in zoom and scale controls are hidden; the ivZoomIn and ivZoomOut image
        // buttons take over zooming.
        zhMapView.showZoomControls(false);
        zhMapView.showScaleControl(false);
        ivZoomIn.setOnClickListener(OnZoominClick);
        ivZoomOut.setOnClickListener(OnZoomoutClick);

    }

    private void initData() {
        tv_name.setText(stationInfoBean.getName());
        tv_address.setText(String.format("地址: %s", stationInfoBean.getAddress()));
        String tel;
        if (!TextUtils.isEmpty(stationInfoBean.getTel()) && !TextUtils.equals(stationInfoBean.getTel(), "null")) {
            tel = stationInfoBean.getTel();
        } else {
            tel = "暂无";
        }
        tv_tel.setText(String.format("电话: %s", tel));
        requestCurrentLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the reference is dropped, so a queued what-1 message
        // cannot start a request after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (zhMapView != null) {
            zhMapView.onDestroy();
        }
        zhMapView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover the no-station case, where initView never ran and zhMapView was
        // never set.
        if (zhMapView != null) {
            zhMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (zhMapView != null) {
            zhMapView.onResume();
        }
    }

    private StationInfoBean getArgument() {
        return getArguments() == null ? null : (StationInfoBean) getArguments().getSerializable("stationInfo");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rel_station:
                if (!TextUtils.isEmpty(stationInfoBean.getTel()) && !TextUtils.equals(stationInfoBean.getTel(), "null")) {
                    CustomDialog dialog = new CustomDialog(getActivity(), "", String.format("确定拨打电话\n%s", stationInfoBean.getTel()), "确定", "取消");
                    dialog.setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener() {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%S", stationInfoBean.getTel())));
                            startActivity(intent);
                        }

                        @Override
                        public void dialogNegativeListener() {

                        }
                    }).showDialog();
                } else {
                    alert("暂无电话");
                }
                break;
        }
    }


    //请求车实时位置
    private void requestCurrentLocation() {
        SubscribeWebRequest.getCarPosition(getContext(), new CommonCallback<String>() {
            @Override
            public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String s) {
                // A reply that arrives after the fragment has left its activity is ignored.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(commonMessage.data);
                    double lon = jsonObject.getDouble("longitude");
                    double lat = jsonObject.getDouble("latitude");
                    // The vehicle position must be in range and non-zero on both axes. For
                    // example, 116.4/39.9 is stored; 0/39.9 falls back to the station alone.
                    if ((lon >= -180 && lon <= 180 && lon != 0)
                            && (lat >= -90 && lat <= 90 && lat != 0)) {
                        currentLon = lon;
                        currentLat = lat;
                        setMapView(true);
                    } else {
                        setMapView(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setMapView(false);
                }
            }

            @Override
            public boolean onFailure(int i, Exception e, CommonMessage commonMessage, String s) {
                if (getActivity() != null) {
                    // The failure path posts the station-only drawing to the UI thread, because it
                    // touches the map view.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMapView(false);
                        }
                    });

                }
                return false;
            }
        });
    }

    //设置地图
    private void setMapView(boolean isHaveCarLocation) {
        // This can run before the map has loaded. onMapLoaded then redraws from the same station
        // and the stored vehicle fields.
        double stationLon = stationInfoBean.getLon();
        double stationLat = stationInfoBean.getLat();

        List<MapPointBean> list = new ArrayList<>();
        MapPointBean point = new MapPointBean();
        point.lon = stationLon;
        point.lat = stationLat;
        point.resId = R.drawable.ic_serverstation;
        list.add(point);
        // For example, 116.4/39.9 passes and is kept for centring. 0/39.9 raises a toast, but the
        // marker is still drawn at those values.
        if ((stationLon >= -180 && stationLon <= 180 && stationLon != 0)
                && (stationLat >= -90 && stationLat <= 90 && stationLat != 0)) {
            worldMapPoint = point;
        } else {
            Toast.makeText(titlebarActivity, "服务站位置异常", Toast.LENGTH_SHORT).show();
        }

        if (isHaveCarLocation) {
            MapPointBean mapPoint = new MapPointBean();
            mapPoint.lon = currentLon;
            mapPoint.lat = currentLat;
            mapPoint.resId = R.drawable.ic_mylocation;
            list.add(mapPoint);
        }

        // Clearing first stops markers stacking when both the load callback and the reply draw;
        // fitScreen then frames every point in the list.
        ZHMapUtils.clearAll(zhMapView);
        ZHMapUtils.addMarkers(zhMapView, list);
        ZHMapUtils.fitScreen(zhMapView, list);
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
        public void onClick(View view) {
            if (worldMapPoint != null) {
                // Only reachable after setMapView has accepted the station coordinates; before
                // that, or for an invalid station, the user gets the alert.
                ZHMapUtils.centerScreen(zhMapView, worldMapPoint, -1.0F);
            } else {
                alert("无法获取中心位置");
            }
        }
    };

    /**
     * Reaches the fragment only through getInnerObject. Messages are skipped when that returns
     * null or the fragment is not visible, so a hidden fragment makes no requests.
     */
    private static class MyHandler extends SafeHandler<ServerStationLocationFragment2> {
        public MyHandler(ServerStationLocationFragment2 innerObject) {
            super(innerObject);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServerStationLocationFragment2 fragment = getInnerObject();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Runs a new position request, whose reply redraws the markers through
                    // setMapView.
                    fragment.requestCurrentLocation();
                    break;
            }
        }
    }
}
