/*
 * Shows service stations on a shared map with a filter bar of four tabs: location source, area or
 * radius, level and station type. Each filter choice updates the query fields, empties stationList
 * and calls requestStationsList. A successful reply replaces stationList with only the stations
 * that have valid coordinates, then requestCurrentLocation finds the car or phone position and
 * setMapView draws one marker per station, plus the position last. A marker tap fills the info
 * card from stationList at the marker's index, and tapping the card opens that station's details.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.CanbackTitleBarFragment;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.subscribe.entity.AddressBean;
import com.welvivik.driverapp.modules.subscribe.entity.StationBean;
import com.welvivik.driverapp.modules.subscribe.logic.PopWindowBuilder;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.MapController;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.location.ZhLocationCallback;
import com.welvivik.location.ZhLocationUtils;
import com.welvivik.location.bean.ZhLocationBean;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.ZHMarker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a ServerStationListActivity, whose map view it draws on. The filter fields
 * below (distance, addressId, level, yt, positionType, lat, lon) are read together on every
 * station request.
 */
public class ServerStationMapFragment extends CanbackTitleBarFragment implements View.OnClickListener {

    private final String TAG = ServerStationMapFragment.class.getSimpleName();
    private RadioButton rb_address;
    /**
     * Index 0 clears the level filter; indexes 1 to 3 send level "5", "4" and "3".
     */
    private final String[] levels = new String[]{"全部", "五星", "四星", "三星"};
    /**
     * Index 0 clears the type filter; indexes 1 to 3 send yt "1", "2" and "3".
     */
    private final String[] types = new String[]{"全部", "战略合作站", "核心站", "功能站"};
    /**
     * Index 0 selects positionType "1" (position from getCarPosition); index 1 selects "2"
     * (position from ZhLocationUtils).
     */
    private final String[] positionTypes = new String[]{"车辆位置", "手机位置"};
    /**
     * Radius sent with the query. It is set only when the nearby entry is the chosen province, and
     * it is null while a province or city filter is active.
     */
    private String distance = "200";
    /**
     * Id of the chosen province or city. Null while a radius is used instead.
     */
    private String addressId;
    /**
     * Station type filter. It starts as an empty string but becomes null once the first type entry
     * is picked.
     */
    private String yt = "";
    private String level;
    /**
     * "1" reads the position from the server, "2" reads it from the device. It also decides
     * whether a 511 reply marks isNoCarLocation.
     */
    private String positionType = "1";

    private RadioGroup rg_tab;
    private LinearLayout ll_content;
    private LinearLayout ll_pop;
    private View view_emptySpace;

    /**
     * Panels indexed by tab: 0 position, 1 address, 2 level, 3 type. checkState and showPop index
     * into this list, so the order must match those tab numbers.
     */
    private List<View> contentList = new ArrayList<>();
    private ZHMapView zhMapView;
    private ViewGroup rootView;
    private LinearLayout ll_serverstation_info;
    private TextView tv_serverstation_name;
    private RatingBar rating_level;
    private TextView tv_distance;
    private TextView tv_address;
    private TextView tv_yt;
    private TextView tv_station_type;
    /**
     * Index of the tab whose panel was last opened, -1 before any. The shared item listener
     * switches on it to know which filter a value belongs to.
     */
    private int currentTabPosition = -1;
    /**
     * Stations currently drawn, in marker order. A marker's pointPosition is an index into this
     * list, so it must be replaced only together with a redraw.
     */
    private List<StationBean> stationList = new ArrayList<>();
    private List<AddressBean> provinceList = new ArrayList<>();
    private List<AddressBean> cityList = new ArrayList<>();
    private ListView lv_province;
    private ListView lv_city;
    private Gson gson = new Gson();
    private String lon;
    private String lat;
    private ImageView img_serverstation;
    /**
     * Index of the station shown in the info card. setMapView resets it to -1 on every redraw, and
     * a marker tap sets it.
     */
    private int currentSelectAnnotationPosition = -1;
    private TitleBarView titlebar;
    private LinearLayout addressLayout;
    /**
     * Row picked in the province list. Row 0 means the nearby radius choices are in cityList, and
     * any other row means that province's cities are.
     */
    private int currentProvincePosition;
    private CityAdapter cityAdapter;
    private ProvinceAdapter provinceAdapter;
    /**
     * The four radius rows shown in the city list when the nearby province row is chosen. Their
     * positions 0 to 3 map to distance 50, 100, 200 and 500 in the city click handler.
     */
    private List<AddressBean> nearAddress;
    private ProgressDialogIndicator progressDialogIndicator;
    private ErrorView errorView;
    private int woType;
    private ServerStationListActivity serverStationListActivity;
    /**
     * Location in degrees multiplied by 100000 and truncated, the same scale used for station
     * points. For example, a longitude of 120.5 is stored as 12050000.
     */
    private int currentLon = 0;
    private int currentLat = 0;
    /**
     * Set when a 511 failure arrives for positionType "1", and cleared by a later success that
     * used a radius. It is passed on to the search list.
     */
    private boolean isNoCarLocation;
    /**
     * Whether the last redraw added a location point after the stations. The marker tap handler
     * passes it on to updateMapView.
     */
    private boolean isHaveCarLocation;
    private ZhLocationUtils mZhLocationUtils;

    /**
     * Shared by the position, level and type panels. The address panel uses its own list handlers
     * instead, so a value here belongs to tab 0, 2 or 3 as given by currentTabPosition.
     */
    private PopWindowBuilder.OnItemCheckedListener onItemCheckedListener = new PopWindowBuilder.OnItemCheckedListener() {
        @Override
        public void itemCheckedListener(String value) {
            switch (currentTabPosition) {
                case 0:
                    // Choosing the second position entry starts a device fix. The station request
                    // is sent from the location callback, whether the fix succeeds or fails.
                    if (TextUtils.equals(value, positionTypes[1])) {
                        positionType = "2";
                        LogUtil.d(TAG, "开始定位");
                        if (mZhLocationUtils == null)
                            mZhLocationUtils = new ZhLocationUtils();
                        // The new ZhLocationUtils is kept in a field, so later choices reuse the
                        // same instance.
                        mZhLocationUtils.startLocation(getActivity(), new ZhLocationCallback() {
                            @Override
                            public void onSuccess(ZhLocationBean zhLocationBean) {
                                if (zhLocationBean != null) {
                                    lon = String.valueOf(zhLocationBean.lon);
                                    lat = String.valueOf(zhLocationBean.lat);
                                } else {
                                    // With no location bean, lon and lat keep their previous
                                    // values. The list is still requested.
                                    new CustomDialog(getContext(), "无法获取手机位置，请切换到车辆位置或使用省市查询", "好的", null).showDialog();
                                }
                                stationList.clear();
                                requestStationsList();
                            }

                            @Override
                            public void onFailure() {
                                // A failed fix also leaves lon and lat unchanged before requesting
                                // the list.
                                LogUtil.d(TAG, "定位失败");
                                stationList.clear();
                                requestStationsList();
                            }
                        });
                    } else {
                        // Going back to the first position entry drops any device coordinates, so
                        // the server request carries null lat and lon.
                        positionType = "1";
                        lon = null;
                        lat = null;
                        stationList.clear();
                        requestStationsList();
                    }
                    break;
                case 2:
                    // Maps the chosen label back to its index in levels. For example, the second
                    // entry gives level "5".
                    if (TextUtils.equals(value, levels[0])) {
                        level = null;
                    } else if (TextUtils.equals(value, levels[1])) {
                        level = "5";
                    } else if (TextUtils.equals(value, levels[2])) {
                        level = "4";
                    } else if (TextUtils.equals(value, levels[3])) {
                        level = "3";
                    }
                    break;

                case 3:
                    // Same index mapping for types. For example, the third entry gives yt "2".
                    if (TextUtils.equals(value, types[0])) {
                        yt = null;
                    } else if (TextUtils.equals(value, types[1])) {
                        yt = "1";
                    } else if (TextUtils.equals(value, types[2])) {
                        yt = "2";
                    } else if (TextUtils.equals(value, types[3])) {
                        yt = "3";
                    }
                    break;
            }

            // Tab 0 has already requested, or will request from its location callback, so only the
            // level and type tabs request here.
            if (currentTabPosition != 0) {
                stationList.clear();
                requestStationsList();
            }

            ll_content.setVisibility(View.GONE);
            ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(value);
            // Unchecks the tab so the filter bar shows no open panel.
            rg_tab.clearCheck();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The work order type passed in under "wotypt_key" defaults to 0. It is forwarded to the
        // server and to the details and search fragments.
        if (bundle != null) {
            woType = bundle.getInt("wotypt_key", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so initView and initData run once per fragment instance even
        // if the view is requested again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.serverstation_map_fragment, null);
            initView();
            initData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialogIndicator!=null){
            // Releases the progress indicator built in initView, which requestStationsList passes
            // to every station request.
            progressDialogIndicator.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title bar is shared with the host, so its title and search button are set again on
        // every start.
        titlebar = getTitlebar();
        titlebar.setTitle("服务站地图");
        titlebar.setTwoRightImageVisibility(false);
        titlebar.showOneRightImageButton(R.drawable.ic_search_black, this);
        zhMapView.setOnMarkerClickListener(new ZHMapView.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(ZHMarker zhMarker) {
                // Markers without extras carry no station index and do nothing.
                Bundle extraInfo = zhMarker.getExtraInfo();
                if (extraInfo == null) {
                    return false;
                }
                int pointPosition = extraInfo.getInt("pointPosition");
                // A position equal to the list size is one past the last station, so it names no
                // station and shows no card.
                if (stationList == null || pointPosition == stationList.size()) {
                    return false;
                }
                ll_serverstation_info.setVisibility(View.VISIBLE);
                // The card is filled before the redraw so it reads the station at this index. The
                // index is stored after the redraw because updateMapView does not reset it.
                setServerStationInfo(pointPosition);
                updateMapView(stationList, pointPosition, isHaveCarLocation);
                currentSelectAnnotationPosition = pointPosition;
                return false;
            }
        });
        // Starting again, such as after returning from the details or search page, always reloads
        // the stations with the current filters.
        requestStationsList();
    }

    /**
     * Builds the same point list as setMapView but passes the selected index, so MapController can
     * change marker states. It keeps currentSelectAnnotationPosition as it is.
     */
    private void updateMapView(List<StationBean> points, int pointPosition, boolean isHaveCarLocation) {
        List<Point> mPoints = new ArrayList<>();
        for (StationBean stationBean : points) {
            double longitude = stationBean.getLongitude();
            double latitude = stationBean.getLatitude();
            // Rejects coordinates outside the valid degree ranges and any that are exactly 0. For
            // example, longitude 0 with latitude 30 is dropped.
            if (!(longitude >= -180 && longitude <= 180 && longitude != 0 && latitude >= -90 && latitude <= 90 && latitude != 0)) {
                continue;
            }
            // Scales degrees to integer points. For example, 120.5 and 30.25 become (12050000,
            // 3025000).
            mPoints.add(new Point((int) (longitude * 100000), (int) (latitude * 100000)));
        }
        // The location point is appended after every station point and also handed to the activity
        // through setWorldPoint.
        if (isHaveCarLocation) {
            Point point = new Point(currentLon, currentLat);
            serverStationListActivity.setWorldPoint(point);
            mPoints.add(point);
        }

        if (mPoints.size() > 0) {
            // With no points at all, every marker is cleared instead.
            MapController.changMarkersStatusWithNum(zhMapView, mPoints, points, pointPosition, isHaveCarLocation);
        } else {
            ZHMapUtils.clearAll(zhMapView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        // initView reads the map view from this field.
        serverStationListActivity = (ServerStationListActivity) activity;

    }

    @Override
    public boolean onFragmentPressedBack() {

        // Back first closes an open filter panel and consumes the press. Otherwise it is left to
        // the host.
        if (ll_content.isShown()) {
            ll_content.setVisibility(View.GONE);
            rg_tab.clearCheck();
            return true;
        }

        return false;
    }

    private void initView() {
        // The map view belongs to the activity, so this fragment draws onto a map it does not own.
        zhMapView = serverStationListActivity.zhMapView;
        rg_tab = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        ll_pop = (LinearLayout) rootView.findViewById(R.id.ll_pop);
        view_emptySpace = rootView.findViewById(R.id.view_emptySpace);
        ll_serverstation_info = (LinearLayout) rootView.findViewById(R.id.ll_serverstation_info);
        img_serverstation = (ImageView) rootView.findViewById(R.id.img_serverstation);
        tv_serverstation_name = (TextView) rootView.findViewById(R.id.tv_serverstation_name);
        rating_level = (RatingBar) rootView.findViewById(R.id.rating_level);
        tv_distance = (TextView) rootView.findViewById(R.id.tv_distance);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        tv_yt = (TextView) rootView.findViewById(R.id.tv_yt);
        tv_station_type = (TextView) rootView.findViewById(R.id.tv_station_type);
        ll_serverstation_info.setOnClickListener(this);
        view_emptySpace.setOnClickListener(this);
        initContentView();
        rootView.findViewById(R.id.rb_positions).setOnClickListener(this);
        rb_address = (RadioButton) rootView.findViewById(R.id.rb_address);
        rb_address.setOnClickListener(this);
        rootView.findViewById(R.id.rb_level).setOnClickListener(this);
        rootView.findViewById(R.id.rb_type).setOnClickListener(this);
        ((RadioButton) rg_tab.getChildAt(0)).setText("车辆位置");
        progressDialogIndicator = new ProgressDialogIndicator(getContext());

    }

    private void initContentView() {
        // The order of the add calls defines contentList indexes 0 to 3, which must match the tab
        // numbers passed to checkState.
        RadioGroup positionRadioGroup = new PopWindowBuilder().createListPop(positionTypes, getContext())
                .setOnItemCheckedListener(onItemCheckedListener)
                .bulid();
        contentList.add(positionRadioGroup);

        addressLayout = (LinearLayout) View.inflate(getContext(), R.layout.serverstation_address_layout, null);
        lv_province = (ListView) addressLayout.findViewById(R.id.lv_province);
        lv_city = (ListView) addressLayout.findViewById(R.id.lv_city);
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //选择省
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored so the city click handler knows whether it is showing radius rows or
                // cities.
                currentProvincePosition = position;
                // Province rows after 0 come from the server, so their cities are loaded
                // asynchronously by requestCityData.
                if (position > 0) {
                    requestCityData(provinceList.get(position).getId());
                } else {
                    cityList.clear();
                    // Row 0 restores the four radius rows in place of any cities loaded earlier.
                    cityList.addAll(nearAddress);
                    setCityAdapter();
                }
            }
        });

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //选择市
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In nearby mode the row index picks the radius, and any row past 3 falls back to
                // 200. For example, row 1 sends distance "100" with no addressId.
                if (currentProvincePosition == 0) {
                    addressId = null;
                    switch (position) {
                        case 0:
                            distance = "50";
                            break;
                        case 1:
                            distance = "100";
                            break;
                        case 2:
                            distance = "200";
                            break;
                        case 3:
                            distance = "500";
                            break;
                        default:
                            distance = "200";
                            break;
                    }
                    ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(cityList.get(position).getName());
                } else {
                    // A province or city filter replaces the radius, so distance is cleared.
                    distance = null;
                    if (position == 0) {
                        // Row 0 of a province's city list is the whole-province entry added by
                        // requestCityData, so the province id is used.
                        addressId = provinceList.get(currentProvincePosition).getId();
                        ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(provinceList.get(currentProvincePosition).getName());
                    } else {
                        addressId = cityList.get(position).getId();
                        ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(cityList.get(position).getName());
                    }

                }

                // A changed area filter always reloads from an empty list and closes the panel.
                stationList.clear();
                requestStationsList();
                ll_content.setVisibility(View.GONE);
                rg_tab.clearCheck();
            }
        });

        contentList.add(addressLayout);
        RadioGroup levelRadioGroup = new PopWindowBuilder().createListPop(levels, getContext())
                .setOnItemCheckedListener(onItemCheckedListener)
                .bulid();
        RadioGroup typeRadioGroup = new PopWindowBuilder().createListPop(types, getContext())
                .setOnItemCheckedListener(onItemCheckedListener)
                .bulid();
        contentList.add(levelRadioGroup);
        contentList.add(typeRadioGroup);
    }

    private void requestCurrentLocation() {
        // For positionType "1" the position comes from the server; otherwise it comes from lon and
        // lat stored by the device fix.
        if (TextUtils.equals(positionType, "1")) {
            SubscribeWebRequest.getCarPosition(getContext(), new CommonCallback<String>() {
                @Override
                public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                    // A reply that arrives after the fragment has left its activity is ignored.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // A malformed response is logged and draws the stations alone.
                        JSONObject jsonObject = new JSONObject(commonMessage.data);
                        double targetLon = jsonObject.getDouble("longitude");
                        double targetLat = jsonObject.getDouble("latitude");
                        // The same validity rule as the station points. For example, a position of
                        // (0, 0) is drawn without a location point.
                        if (targetLon >= -180 && targetLon <= 180 && targetLon != 0 && targetLat >= -90 && targetLat <= 90 && targetLat != 0) {
                            currentLon = (int) (targetLon * 100000);
                            currentLat = (int) (targetLat * 100000);
                            // The map is drawn before isHaveCarLocation is updated. setMapView
                            // takes the flag as a parameter, so the order does not change what is
                            // drawn.
                            setMapView(stationList, true);
                            isHaveCarLocation = true;
                        } else {
                            setMapView(stationList, false);
                            isHaveCarLocation = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        setMapView(stationList, false);
                        isHaveCarLocation = false;
                    }
                }

                @Override
                public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                    if (getActivity() == null) {
                        return true;
                    }
                    // The failure callback switches to the UI thread before touching the map. The
                    // success callback does not.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMapView(stationList, false);
                            isHaveCarLocation = false;
                        }
                    });
                    return true;
                }
            });

        } else {
            // With no device fix, the stations are drawn alone.
            if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat)) {
                isHaveCarLocation = false;
                setMapView(stationList, false);
                return;
            }
            // Double.valueOf throws NumberFormatException on text that is not a number. Here lon
            // and lat come from String.valueOf of the fix.
            double targetLon = Double.valueOf(lon);
            double targetLat = Double.valueOf(lat);
            // The same validity rule as the car position branch, applied to the device
            // coordinates.
            if (!(targetLon >= -180 && targetLon <= 180 && targetLon != 0 && targetLat >= -90 && targetLat <= 90 && targetLat != 0)) {
                isHaveCarLocation = false;
                setMapView(stationList, false);
            } else {
                currentLon = (int) (targetLon * 100000);
                currentLat = (int) (targetLat * 100000);
                isHaveCarLocation = true;
                setMapView(stationList, isHaveCarLocation);
            }

        }
    }

    private void initData() {
        // Province row 0 is the local nearby entry. Server provinces are appended after it, so a
        // server province at list index i appears at row i + 1.
        provinceList.add(new AddressBean("附近"));
        nearAddress = new ArrayList<>();
        nearAddress.add(new AddressBean("50公里"));
        nearAddress.add(new AddressBean("100公里"));
        nearAddress.add(new AddressBean("200公里"));
        nearAddress.add(new AddressBean("500公里"));
        // The city list starts with the radius rows, which matches currentProvincePosition
        // starting at 0.
        cityList.addAll(nearAddress);

        setProvinceAdapter();
        setCityAdapter();

        // The provinces load asynchronously. Until they arrive, only the nearby row is shown.
        SubscribeWebRequest.getProvince(getContext(), new CommonCallback<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() == null) {
                    return;
                }
                // Appends and does not clear, so the local first row stays in place.
                provinceList.addAll(messsageBodyObject);
                setProvinceAdapter();
            }
        });

    }

    public void setServerStationInfo(int position) {
        // Prefixes the 1-based marker number. For example, position 2 with name "A" shows "3.A".
        tv_serverstation_name.setText(String.format("%s.%s", position + 1, stationList.get(position).getName()));
        tv_yt.setText(stationList.get(position).getYt());
        // An empty distance shows a placeholder; otherwise "KM" is appended. For example, "12.5"
        // shows "12.5KM".
        tv_distance.setText(TextUtils.isEmpty(stationList.get(position).getDistance()) ? "--km" : stationList.get(position).getDistance() + "KM");
        tv_address.setText(stationList.get(position).getAddress());
        String stationType = stationList.get(position).getStationType();
        // Only stationType "1" shows the type label; null or any other value hides it.
        if (stationType != null && stationType.equals("1")) {
            tv_station_type.setVisibility(View.VISIBLE);
            tv_station_type.setText("公路车专属");
        } else {
            tv_station_type.setVisibility(View.GONE);
        }
        // With no photo URL, the image view is left unchanged.
        if (!TextUtils.isEmpty(stationList.get(position).getPhoto())) {
            Picasso.with(getContext())
                    .load(stationList.get(position).getPhoto())
                    .error(R.drawable.img_serverstation)
                    .placeholder(R.drawable.img_serverstation)
                    .into(img_serverstation);
        }

        // Maps the level label to a star count; null or any other label gives 0 stars.
        if (stationList.get(position).getLevel() == null) {
            rating_level.setRating(0);
        } else {
            switch (stationList.get(position).getLevel()) {
                case "五星":
                    rating_level.setRating(5);
                    break;
                case "四星":
                    rating_level.setRating(4);
                    break;
                case "三星":
                    rating_level.setRating(3);
                    break;
                default:
                    rating_level.setRating(0);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each filter tab passes its index into contentList to checkState.
        switch (v.getId()) {
            case R.id.rb_positions:
                checkState(0);

                break;
            case R.id.rb_address:
                checkState(1);

                break;
            case R.id.rb_level:
                checkState(2);

                break;
            case R.id.rb_type:
                checkState(3);

                break;
            case R.id.view_emptySpace:
                //点击空白隐藏
                if (ll_content.isShown()) {
                    ll_content.setVisibility(View.GONE);
                    rg_tab.clearCheck();
                }
                break;
            case R.id.ll_serverstation_info:
                // Opens the details of the station last chosen on the map. The card is only shown
                // after a marker tap sets currentSelectAnnotationPosition.
                ServerStationInfoFragment serverStationInfoFragment = new ServerStationInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", stationList.get(currentSelectAnnotationPosition).getId());
                bundle.putInt("wotypt_key", woType);
                serverStationInfoFragment.setArguments(bundle);
                getTitlebarActivity().showFragment(serverStationInfoFragment, true);
                break;
            case R.id.iv_title_right:
                UmengUtils.onEvent(getActivity(), "fuwu_4", "点击地图页【搜索】");

                // The search page gets isNoCarLocation and the work order type.
                ServerStationListFragment serverStationListFragment = new ServerStationListFragment();
                Bundle b = new Bundle();
                b.putString("flag", "search");
                b.putBoolean("isNoCarLocation", isNoCarLocation);
                b.putInt("wotypt_key", woType);
                serverStationListFragment.setArguments(b);
                getTitlebarActivity().showFragment(serverStationListFragment, true);
                break;
        }
    }

    /**
     * Toggles the filter panel. A closed panel opens on this tab; an open panel switches to
     * another tab's content, or closes and unchecks the tabs if this same tab was pressed again.
     */
    private void checkState(int currentPosition) {

        //当前展开状态
        if (ll_content.isShown()) {
            //不是同一项 重新加载
            if (currentTabPosition != currentPosition) {
                ll_content.setVisibility(View.GONE);
                showPop(currentPosition);
                currentTabPosition = currentPosition;
            } else {
                //是同一项 且已经展开

                ll_content.setVisibility(View.GONE);
                rg_tab.clearCheck();

            }

        } else {
            // currentTabPosition is stored after showing, so the shared item listener later knows
            // which filter it serves.
            showPop(currentPosition);
            currentTabPosition = currentPosition;
        }
    }

    private void showPop(int currentPosition) {
        // showPop can be called while the panel is already visible, so visibility is only set when
        // needed.
        if (!ll_content.isShown()) {
            ll_content.setVisibility(View.VISIBLE);
        }
        //当前展开状态 切换ll
        ll_pop.removeAllViews();
        // Clearing first matters because a view can have only one parent: adding a panel that is
        // still attached would throw IllegalStateException.
        ll_pop.addView(contentList.get(currentPosition));
    }

    private void requestStationsList() {
        // Any open info card is hidden, since its index may not match the new list.
        if (ll_serverstation_info.isShown()) {
            ll_serverstation_info.setVisibility(View.GONE);
        }

        try {
            // Carries the current filters, the current car id, lat, lon and the work order type as
            // a string. getCurrentCar().carId throws NullPointerException when no current car is
            // returned, and that case is caught below.
            SubscribeWebRequest.getServerStations(getContext(), null, "100", null, distance, level, null, null,
                    addressId, yt, positionType, CarManager.getCurrentCar().carId, lat, lon, String.valueOf(woType),progressDialogIndicator,new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                            // A reply that arrives after the fragment has left its activity is
                            // ignored.
                            if (getActivity() == null) {
                                return;
                            }
                            try {

                                // Without an area id, the address tab shows the radius. For
                                // example, distance "200" shows "200公里".
                                if (TextUtils.isEmpty(addressId)) {
                                    rb_address.setText(distance + "公里");
                                }
                                // A success with a radius for positionType "1" clears the earlier
                                // 511 flag.
                                if (!TextUtils.isEmpty(distance) && isNoCarLocation && TextUtils.equals(positionType, "1")) {
                                    isNoCarLocation = false;
                                }

                                Type type = new TypeToken<List<StationBean>>() {
                                }.getType();
                                // The station array is read from the "list" key of the data
                                // object. A missing key or bad JSON is only printed and leaves the
                                // map as it was.
                                String jsonArray = new JSONObject(commonMessage.data).getJSONArray("list").toString();
                                List<StationBean> list =gson.fromJson(jsonArray, type);
                                // An empty result shows an alert but still continues to redraw,
                                // which clears the station markers.
                                if(list.size()==0){
                                    alert("没有找到服务站，请扩大筛选条件");
                                }

                                // The array is parsed a second time, so stationList gets its own
                                // new list.
                                stationList = gson.fromJson(jsonArray, type);
                                // A station without a valid position gets no marker; it leaves the list too, so
                                // that a marker's position is its station's index.
                                for (Iterator<StationBean> it = stationList.iterator(); it.hasNext(); ) {
                                    StationBean st = it.next();
                                    if (!(st.getLongitude() >= -180 && st.getLongitude() <= 180 && st.getLongitude() != 0
                                            && st.getLatitude() >= -90 && st.getLatitude() <= 90 && st.getLatitude() != 0)) it.remove();
                                }
                                // Drawing is left to requestCurrentLocation so the location point
                                // can be added after the stations.
                                requestCurrentLocation();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception exception, final CommonMessage responseMessage, String allResponseString) {

                            if (getActivity() == null) {
                                return true;
                            }
                            // Failures are handled on the UI thread because they show dialogs and
                            // touch views.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseMessage != null) {
                                        // Code 511 shows the server's message, resets the address
                                        // tab to the nearby label and redraws the list already
                                        // held.
                                        if (responseMessage.code == 511) {
                                            if (TextUtils.equals(positionType, "1")) {
                                                isNoCarLocation = true;
                                            }
                                            new CustomDialog(getContext(), responseMessage.message, "好的", null).showDialog();
                                            rb_address.setText("附近");
                                            requestCurrentLocation();
                                        } else if (responseMessage.code == 507) {
                                            // Code 507 empties the list before redrawing, so only
                                            // a location point, if any, remains.
                                            new CustomDialog(getContext(), "没有找到服务站，请扩大筛选条件", "好的", null).showDialog();
                                            stationList = new ArrayList<>();
                                            requestCurrentLocation();
                                        } else {
                                            // Any other code, or a failure with no message, shows
                                            // the full-screen error view with a retry button.
                                            showErrorView();
                                        }
                                    } else {
                                        showErrorView();

                                    }
                                }
                            });
                            return true;
                        }
                    });
        } catch (NullPointerException e) {
            // Covers a NullPointerException thrown while building the request, such as when
            // getCurrentCar returns null.
            alert("当前车辆未设置");
        }
    }

    /**
     * Redraws every marker from scratch. Point i is station i as long as every station has valid
     * coordinates, which the success filter ensures, and the location point, if any, comes last.
     */
    private void setMapView(List<StationBean> stationBeens, boolean isHaveCarLocation) {
        // Any earlier selection is dropped because the new markers may not match the old indexes.
        currentSelectAnnotationPosition = -1;
        List<Point> points = new ArrayList<>();
        for (StationBean stationBean : stationBeens) {
            double longitude = stationBean.getLongitude();
            double latitude = stationBean.getLatitude();
            if (!(longitude >= -180 && longitude <= 180 && longitude != 0 && latitude >= -90 && latitude <= 90 && latitude != 0)) {
                continue;
            }
            points.add(new Point((int) (longitude * 100000), (int) (latitude * 100000)));
        }
        if (isHaveCarLocation) {
            Point point = new Point(currentLon, currentLat);
            serverStationListActivity.setWorldPoint(point);
            points.add(point);
        }
        if (points.size() > 0) {
            // addMarkersWithNum receives the station list too, alongside the points.
            MapController.addMarkersWithNum(zhMapView, points, stationBeens, isHaveCarLocation);
        } else {
            ZHMapUtils.clearAll(zhMapView);
        }

    }

    private void requestCityData(String id) {
        // The cities load asynchronously and replace whatever the city list held, including the
        // radius rows.
        SubscribeWebRequest.getCitysById(getContext(), id, new CommonCallback<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() == null) {
                    return;
                }
                cityList.clear();
                // Row 0 is the whole-province entry that the city click handler maps to the
                // province id.
                cityList.add(new AddressBean("全部"));
                cityList.addAll(messsageBodyObject);
                setCityAdapter();
            }
        });
    }

    /**
     * Caches the text view of a list row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv;
    }

    /**
     * Reads provinceList directly, so setProvinceAdapter must be called after that list changes.
     */
    private class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return provinceList.size();
        }

        @Override
        public Object getItem(int position) {
            return provinceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows use the platform's one-line list item. Recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
                viewHolder.tv = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(provinceList.get(position).getName());
            return convertView;
        }

    }

    /**
     * The error view is built once and kept. Retry hides it and requests the list again.
     */
    private void showErrorView() {
        if (errorView == null) {
            errorView = new ErrorView(getContext());
            errorView.setOnConfirmButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissErrorView();
                    ServerStationMapFragment.this.requestStationsList();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added as the first child of the root view, filling it.
            rootView.addView(errorView, 0, params);
        }
        // The view's state depends on connectivity at the moment it is shown.
        if (NetUtils.isConnected(MyAppliation.getApplication())) {
            errorView.setNomalState();
        } else {
            errorView.setNoNetworkState();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void dismissErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);

        }
    }

    /**
     * The first call attaches the adapter; later calls only tell the list its data changed.
     */
    private void setProvinceAdapter() {
        if (provinceAdapter == null) {
            provinceAdapter = new ProvinceAdapter();
            lv_province.setAdapter(provinceAdapter);
        } else {
            provinceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as setProvinceAdapter, for the city list.
     */
    private void setCityAdapter() {
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter();
            lv_city.setAdapter(cityAdapter);
        } else {
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads cityList directly, so it shows either the radius rows or the current province's
     * cities, whichever the list holds.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
                viewHolder.tv = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(cityList.get(position).getName());
            return convertView;
        }

    }
}
