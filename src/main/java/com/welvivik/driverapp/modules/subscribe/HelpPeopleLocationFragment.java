/*
 * Shows a work order's car, service station and rescuer as markers on a ZHMapView, and lets the
 * driver urge the order or phone the rescuer or station. onCreate reads the required woCode and
 * HelpPeopleLocation arguments. The view is inflated once, and the map is filled only after its
 * loaded callback fires: that callback wires the zoom and my-location buttons and calls setView,
 * which sets the tip and rescuer panels and then calls setMapView. setMapView stores carPoint and
 * stationMapPoint, which the my-location button and marker clicks read later; onDestroy releases
 * the progress indicator, handler messages and map.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.subscribe.entity.HelpPeopleLocation;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.MapController;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;
import com.welvivik.zh_map.map.bean.ZHMarker;

import java.util.ArrayList;
import java.util.List;

public class HelpPeopleLocationFragment extends TitlebarFragment implements View.OnClickListener, ZHMapView.OnMarkerClickListener {
    private static final String TAG = "HelpPeopleLocation";
    private static final int TAG_MY_LOCATION = 1;
    private static final int TAG_HELPPEOPLE_LOCATION = 2;
    private static final int TAG_STATION_LOCATION = 3;
    private TextView tv_help_name;
    private TextView tv_help_phone;
    private ZHMapView zhMapView;
    /**
     * Engine-space car position set by setMapView; it is null when the car coordinates fail
     * getLocationPoint, and the my-location button then only shows an alert.
     */
    private Point carPoint;
    private List<Point> points;

    private Button btn_help;
    private LinearLayout ll_help_people;
    private LinearLayout ll_tips;
    private TextView tv_tips;
    private MapPointBean rescueMapPoint;
    /**
     * Point of the station marker; onMarkerClick compares a tapped marker's coordinates with it by
     * exact equality to recognise the station.
     */
    private MapPointBean stationMapPoint;
    private String woCode;
    private HelpPeopleLocation helpPeopleLocation;
    private ProgressDialogIndicator progressDialogIndicator;

    private View rootView;

    private ImageView ivZoomOut;
    private ImageView ivZoomIn;
    private ImageView ivTomylocation;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the fragment through SafeHandler; a message with what 1 repeats the same setup that
     * the map-loaded callback performs.
     */
    private Handler handler = new MyHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        woCode = bundle.getString("woCode");
        helpPeopleLocation = (HelpPeopleLocation) bundle.getSerializable("location");
        // woCode must be non-empty and the location object present; otherwise creation stops here
        // with an exception instead of failing later in setView or in the urge request.
        if (bundle == null || TextUtils.isEmpty(woCode)
                || helpPeopleLocation == null) {
            throw new NullPointerException("缺少必须的参数");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        progressDialogIndicator = new ProgressDialogIndicator(getContext());
        // The inflated view is kept across view recreation, so initView and its map setup run once
        // per fragment instance, while the progress indicator is rebuilt on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.helppeople_location_fragment, null);
            initView();
        }
        return rootView;
    }

    private void initView() {
        zhMapView = rootView.findViewById(R.id.zh_mapView);
        btn_help = rootView.findViewById(R.id.btn_help);
        ll_tips = rootView.findViewById(R.id.ll_tips);
        tv_tips = rootView.findViewById(R.id.tv_tips);
        ll_help_people = rootView.findViewById(R.id.ll_help_people);
        tv_help_name = rootView.findViewById(R.id.tv_help_name);
        tv_help_phone = rootView.findViewById(R.id.tv_help_phone);
        btn_help.setOnClickListener(this);

        ivZoomIn = rootView.findViewById(R.id.iv_zoomin);
        ivZoomOut = rootView.findViewById(R.id.iv_zoomout);
        //到我周围(我的位置)
        ivTomylocation = rootView.findViewById(R.id.img_tomylocation);
        zhMapView.showScaleControl(false);
        zhMapView.showZoomControls(false);
        // Until the map reports it has loaded, the zoom and my-location buttons have no listener
        // and no markers are drawn, so map calls never run against an unloaded map.
        zhMapView.setOnMapLoadedCallback(new ZHMapView.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                ivZoomIn.setOnClickListener(OnZoominClick);
                ivZoomOut.setOnClickListener(OnZoomoutClick);
                ivTomylocation.setOnClickListener(OnToMyLocationClick);
                setView();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialogIndicator != null) {
            progressDialogIndicator.release();
        }
        // Pending messages are dropped before the handler is cleared, so none reaches the fragment
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (zhMapView != null) {
            zhMapView.onDestroy();
        }
        // With the reference cleared, the null checks in onPause and onResume skip the destroyed
        // map.
        zhMapView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (zhMapView != null)
            zhMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (zhMapView != null)
            zhMapView.onResume();
    }

    //放大地图click
    View.OnClickListener OnZoominClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZHMapUtils.zoomIn(zhMapView);
        }
    };
    //缩小地图click
    View.OnClickListener OnZoomoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZHMapUtils.zoomOut(zhMapView);
        }
    };
    //到我周围（我的位置）click
    View.OnClickListener OnToMyLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is enabled by a valid carPoint but centres on the raw latitude and
            // longitude from helpPeopleLocation, using the same icon as the car marker.
            if (carPoint != null) {
                MapPointBean mapPointBean = new MapPointBean();
                mapPointBean.lat = helpPeopleLocation.getLat();
                mapPointBean.lon = helpPeopleLocation.getLon();
                mapPointBean.resId = R.drawable.ic_my_locotion;
                ZHMapUtils.centerScreen(zhMapView, mapPointBean, -1.0F);
            } else {
                alert("无法获取车辆位置");
            }
        }
    };

    /**
     * Handler that reaches the fragment only through getInnerObject, so it can run the map setup
     * without a direct field reference to the fragment.
     */
    private static class MyHandler extends SafeHandler<HelpPeopleLocationFragment> {
        public MyHandler(HelpPeopleLocationFragment helpPeopleLocationFragment) {
            super(helpPeopleLocationFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HelpPeopleLocationFragment innerObject = this.getInnerObject();
            // Messages are ignored when the fragment is gone or not visible, so no view is touched
            // after it leaves the screen.
            if (innerObject == null || !innerObject.isVisible())
                return;
            switch (msg.what) {
                case 1:
                    innerObject.ivZoomIn.setOnClickListener(innerObject.OnZoominClick);
                    innerObject.ivZoomOut.setOnClickListener(innerObject.OnZoomoutClick);
                    innerObject.ivTomylocation.setOnClickListener(innerObject.OnToMyLocationClick);
                    innerObject.setView();
                    break;
                default:
                    break;
            }
        }
    }

    private void setView() {
        //判断是否催单状态
        btn_help.setVisibility(View.VISIBLE);
        // urgeFlag 1 means the order was already urged: the button stays visible but is disabled
        // and labelled as urged.
        if (helpPeopleLocation.getUrgeFlag() == 1) {
            btn_help.setText("已催单");
            btn_help.setEnabled(false);
        }
        //1、未调度 2。调度但未上报位置信息
        if (helpPeopleLocation.getLocatinState() == 1) {
            ll_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(getResources().getString(R.string.subscribe_urge_undistributed));
        } else if (helpPeopleLocation.getLocatinState() == 2) {
            // In state 2, a zero rescuer latitude or longitude counts as no reported position: the
            // tip and the rescuer panel appear, and tapping the panel calls the rescuer through
            // onClick. State 1 shows only the undistributed tip; any other state shows neither.
            if (helpPeopleLocation.getRescueLat() == 0 || helpPeopleLocation.getRescueLon() == 0) {
                ll_tips.setVisibility(View.VISIBLE);
                tv_tips.setText(getResources().getString(R.string.subscribe_urge_nolocotion));
                ll_help_people.setVisibility(View.VISIBLE);
                ll_help_people.setOnClickListener(this);
                tv_help_name.setText(String.format("救援人员: %s", helpPeopleLocation.getRescueName()));
                tv_help_phone.setText(String.format("手　　机: %s", helpPeopleLocation.getRescuePhone()));
            }
        }
        // The map is drawn for every state, after the panels are set.
        setMapView();
    }

    private void setMapView() {
        carPoint = getLocationPoint(helpPeopleLocation.getLon(), helpPeopleLocation.getLat());
        // Existing markers are cleared first, so calling setMapView again redraws instead of
        // stacking duplicate markers.
        ZHMapUtils.clearAll(zhMapView);
        List<MapPointBean> mapPointBeanList = new ArrayList<>();
        // The car and rescuer markers are added only for valid coordinates. The station marker is
        // always added.
        if (carPoint != null) {
            //我的位置（车辆位置）
            MapPointBean carMapPoint = new MapPointBean();
            carMapPoint.lat = helpPeopleLocation.getLat();
            carMapPoint.lon = helpPeopleLocation.getLon();
            carMapPoint.resId = R.drawable.ic_my_locotion;
            mapPointBeanList.add(carMapPoint);
        }
        //服务站位置
        stationMapPoint = new MapPointBean();
        stationMapPoint.lat = helpPeopleLocation.getStationLat();
        stationMapPoint.lon = helpPeopleLocation.getStationLon();
        stationMapPoint.resId = R.drawable.ic_station_location;
        mapPointBeanList.add(stationMapPoint);

        //救援人员位置
        rescueMapPoint = new MapPointBean();
        rescueMapPoint.lat = helpPeopleLocation.getRescueLat();
        rescueMapPoint.lon = helpPeopleLocation.getRescueLon();
        rescueMapPoint.resId = R.drawable.ic_help_locotion;
        // The rescuer point is always stored but joins the list only when getLocationPoint accepts
        // it; for example lat 0 and lon 0 from an unreported position are left off the map.
        if (getLocationPoint(rescueMapPoint.lon, rescueMapPoint.lat) != null) {
            mapPointBeanList.add(rescueMapPoint);
        }
        ZHMapUtils.addMarkers(zhMapView, mapPointBeanList);
        // fitScreen frames every marker in the list, and the map is then zoomed out from that
        // fitted view.
        ZHMapUtils.fitScreen(zhMapView, mapPointBeanList);
        ZHMapUtils.zoomOut(zhMapView);
        zhMapView.setOnMarkerClickListener(this);
    }

    /**
     * 经纬度判断及转换
     */
    private Point getLocationPoint(double lon, double lat) {
        // Accepts only longitude in -180..180 and latitude in -90..90 with neither exactly 0, so a
        // zero is treated as missing. For example (116.4, 39.9) yields a Point of both values
        // converted by MapController.nmeaToEngine, while (116.4, 0) or (200, 39.9) yields null.
        if (lon >= -180 && lon <= 180 && lat >= -90 && lat <= 90 && lat != 0 && lon != 0) {
            return new Point(MapController.nmeaToEngine(lon), MapController.nmeaToEngine(lat));
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_help:
                // Flag 1 only shows an alert, flag 0 sends the urge request for woCode with the
                // progress indicator, and any other value does nothing.
                if (helpPeopleLocation.getUrgeFlag() == 1) {
                    alert("已催单");
                } else if (helpPeopleLocation.getUrgeFlag() == 0) {
                    SubscribeWebRequest.urgeSubscribe(getContext(), woCode, progressDialogIndicator, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String messsageBodyObject, CommonMessage message, String allResponseString) {
                            // The success callback can arrive after the fragment has left its
                            // activity; in that case the button is not touched.
                            if (getActivity() == null)
                                return;
                            alert("催单已成功，请耐心等候！");
                            btn_help.setEnabled(false);
                            btn_help.setText("已催单");
                        }
                    });
                }
                break;
            case R.id.ll_help_people:
                //点击电话跳转
                callPhone(helpPeopleLocation.getRescuePhone());
                break;
        }
    }

    private void callPhone(final String phone) {
        // A null or empty number shows an alert instead of a dialog; otherwise the call starts
        // only after the user confirms.
        if (!TextUtils.isEmpty(phone)) {
            new CustomDialog(getActivity(), "", String.format("确定拨打电话\n%s", phone), "确定", "取消").setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void dialogPositiveListener() {
                    // ACTION_CALL places the call directly instead of opening the dialer with the
                    // number.
                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%S", phone)));
                    startActivity(dialIntent);
                }

                @Override
                public void dialogNegativeListener() {

                }
            }).showDialog();
        } else {
            alert("暂无电话");
        }

    }

    @Override
    public boolean onMarkerClick(ZHMarker marker) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_marker_pop, null);
        final TextView title_tv = view.findViewById(R.id.title_tv);
        final TextView phone_tv = view.findViewById(R.id.phone_tv);
        ImageView phone_iv = view.findViewById(R.id.phone_iv);
        // The station marker is recognised by exact coordinate equality with stationMapPoint; any
        // other marker gets the rescuer's name and phone.
        if (marker.getLat() == stationMapPoint.lat && marker.getLon() == stationMapPoint.lon) {
            title_tv.setText(helpPeopleLocation.getStationName());
            if (!TextUtils.isEmpty(helpPeopleLocation.getStationTel())) {
                phone_tv.setVisibility(View.VISIBLE);
                phone_tv.setText(helpPeopleLocation.getStationTel());
            } else
                phone_tv.setVisibility(View.GONE);
            // Only the station popup's title opens ServerStationInfoActivity, marked as coming
            // from subscribe and given the station id.
            title_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getTitlebarActivity(), ServerStationInfoActivity.class);
                    intent.putExtra("isFromSubscribe",true);
                    intent.putExtra("id",helpPeopleLocation.getStationId());
                    startActivity(intent);
                }
            });
        } else {
            title_tv.setText("救援人员:" + helpPeopleLocation.getRescueName());
            if (!TextUtils.isEmpty(helpPeopleLocation.getRescuePhone())) {
                phone_tv.setVisibility(View.VISIBLE);
                phone_tv.setText(helpPeopleLocation.getRescuePhone());
            } else
                phone_tv.setVisibility(View.GONE);
        }

        // The phone icon dials whatever text phone_tv holds at click time, going through
        // callPhone's empty check and confirmation dialog.
        phone_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(phone_tv.getText().toString());
            }
        });
        // The inflated popup is shown at the tapped marker's position.
        ZHMapUtils.showInfoWindow(zhMapView,view,marker.getPosition(),0);
        return false;
    }
}
