/*
 * Shows one service station's name, address and phone number on a panel, and plots the station and
 * the vehicle's live position on a map view that belongs to the hosting ServerStationListActivity.
 * The station arrives as the serializable "stationInfo" argument, read in onCreate. onCreateView
 * inflates the layout once, fills the text and then asks the server for the vehicle position. The
 * reply or the failure leads to setMapView, which also hands a scaled station point to the
 * activity and replaces every marker on the shared map. Tapping the panel offers to call the
 * station after a confirm dialog.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.CanbackTitleBarFragment;
import com.welvivik.driverapp.modules.subscribe.entity.StationInfoBean;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;
import com.welvivik.zh_map.map.bean.ZHMarker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStationLocationFragment extends CanbackTitleBarFragment implements View.OnClickListener {
    private View rootView;
    private LayoutInflater mLayoutInflater;
    /**
     * Set in onAttach by casting the host, so the hosting activity must be a
     * ServerStationListActivity or the cast throws; initView depends on it.
     */
    private ServerStationListActivity serverStationListActivity;
    private TitleBarView titlebar;
    private StationInfoBean stationInfoBean;
    private RelativeLayout rel_station;
    private TextView tv_name, tv_address, tv_tel;
    /**
     * Taken from the host activity rather than this layout, and left null when there is no
     * station, which is why onStart checks it.
     */
    private ZHMapView zhMapView;
    /**
     * Vehicle position in degrees, written only after a response passes the range and non-zero
     * check.
     */
    private double currentLon, currentLat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.stationInfoBean = getArgument();
        if (stationInfoBean == null) {
            // Only a toast: the fragment stays with a null station, and onCreateView then skips
            // all setup.
            Toast.makeText(titlebarActivity, "服务站信息异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // The inflated view is kept, so a second onCreateView returns it without filling the text
        // again or making another position request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.serverstation_location_fragment, null);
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
        // This works because the lifecycle calls onAttach before onCreateView, so
        // serverStationListActivity is already set.
        zhMapView = serverStationListActivity.zhMapView;
        rel_station = (RelativeLayout) rootView.findViewById(R.id.rel_station);
        tv_name = (TextView) rootView.findViewById(R.id.tv_station_name);
        tv_address = (TextView) rootView.findViewById(R.id.tv_station_address);
        tv_tel = (TextView) rootView.findViewById(R.id.tv_station_tel);
        rel_station.setOnClickListener(this);
    }

    private void initData() {
        tv_name.setText(stationInfoBean.getName());
        tv_address.setText(String.format("地址: %s", stationInfoBean.getAddress()));
        String tel;
        // An empty number and the literal text "null" are both shown as the "暂无" placeholder.
        if (!TextUtils.isEmpty(stationInfoBean.getTel()) && !TextUtils.equals(stationInfoBean.getTel(), "null")) {
            tel = stationInfoBean.getTel();
        } else {
            tel = "暂无";
        }
        tv_tel.setText(String.format("电话: %s", tel));
        // The map is drawn only from this request's callbacks, so until the reply arrives the
        // station marker is absent too.
        requestCurrentLocation();
    }

    //请求车实时位置
    private void requestCurrentLocation() {
        SubscribeWebRequest.getCarPosition(getContext(), new CommonCallback<String>() {
            @Override
            public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String s) {
                // The reply is dropped once the fragment has no activity, because setMapView needs
                // the activity and the map.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // If the "longitude" or "latitude" key is missing or not a number, getDouble
                    // throws JSONException and only the station is drawn.
                    JSONObject jsonObject = new JSONObject(commonMessage.data);
                    double lon = jsonObject.getDouble("longitude");
                    double lat = jsonObject.getDouble("latitude");
                    // Zero on either axis counts as "no fix". For example, 116.4/39.9 is stored
                    // and drawn, while 0/39.9 or 200/39.9 leaves only the station marker.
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
                    // The failure path draws the station-only map on the UI thread, since it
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
        double stationLon = stationInfoBean.getLon();
        double stationLat = stationInfoBean.getLat();
        // Same check as the vehicle position. An invalid station only raises a toast, and its
        // marker is still added below with the unchecked coordinates.
        if ((stationLon >= -180 && stationLon <= 180 && stationLon != 0)
                && (stationLat >= -90 && stationLat <= 90 && stationLat != 0)) {
            // Degrees are scaled by 100000 and truncated to int, with x as longitude and y as
            // latitude. For example, 116.40735/39.90421 becomes (11640735, 3990421).
            Point worldPoint = new Point((int) (stationLon * 100000), (int) (stationLat * 100000));
            serverStationListActivity.setWorldPoint(worldPoint);
        } else {
            Toast.makeText(titlebarActivity, "服务站位置异常", Toast.LENGTH_SHORT).show();
        }
        // The station is always the first entry, and the vehicle is added second only when a valid
        // fix was stored.
        List<MapPointBean> list = new ArrayList<>();
        MapPointBean point = new MapPointBean();
        point.lon = stationLon;
        point.lat = stationLat;
        point.resId = R.drawable.ic_serverstation;
        list.add(point);
        if (isHaveCarLocation) {
            MapPointBean mapPoint = new MapPointBean();
            mapPoint.lon = currentLon;
            mapPoint.lat = currentLat;
            mapPoint.resId = R.drawable.ic_mylocation;
            list.add(mapPoint);
        }
        addMarker(list);
    }

    /**
     * 添加标记点
     *
     * @param list
     */
    private void addMarker(List<MapPointBean> list) {
        // Clearing first keeps repeated calls from stacking markers on the shared map; fitScreen
        // then frames every point in the list.
        ZHMapUtils.clearAll(zhMapView);
        ZHMapUtils.addMarkers(zhMapView, list);
        ZHMapUtils.fitScreen(zhMapView, list);
    }

    private StationInfoBean getArgument() {
        // The key must match what the sender put in the bundle. With no arguments the result is
        // null, which onCreate reports.
        return getArguments() == null ? null : (StationInfoBean) getArguments().getSerializable("stationInfo");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        serverStationListActivity = (ServerStationListActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        initTitleBar();
        // Returning true reports every marker tap as handled, so taps on the markers do nothing
        // here.
        if (zhMapView != null) {
            zhMapView.setOnMarkerClickListener(new ZHMapView.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(ZHMarker marker) {
                    return true;
                }
            });
        }

    }

    private void initTitleBar() {
        titlebar = getTitlebar();
        titlebar.setTitle("服务站位置");
        titlebar.setRightTextVisibility(false);
    }

    @Override
    public boolean onFragmentPressedBack() {
        // Hides the title bar's right text again before leaving, and hands false back to the base
        // class's back handling.
        titlebar.setRightTextVisibility(false);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rel_station:
                // Uses the same rule as initData: with no usable number it shows an alert instead
                // of the dialog.
                if (!TextUtils.isEmpty(stationInfoBean.getTel()) && !TextUtils.equals(stationInfoBean.getTel(), "null")) {
                    CustomDialog dialog = new CustomDialog(getActivity(), "", String.format("确定拨打电话\n%s", stationInfoBean.getTel()), "确定", "取消");
                    dialog.setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener() {
                            // %S upper-cases the number, which leaves digits unchanged.
                            // ACTION_CALL dials straight away, without showing the dialer, and
                            // needs the CALL_PHONE permission.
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
}
