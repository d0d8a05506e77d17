/*
 * Shows a paged list of service stations, filtered by position source, distance or province/city,
 * star level, station type and sort order. The same class also serves as a keyword search screen
 * when its arguments carry flag "search". A row of tab radio buttons opens one of five filter
 * panels kept in contentList by tab index. Picking an entry updates the matching filter field,
 * then restarts paging by clearing stationList, resetting mCurrentPage to 1 and calling
 * requestStationsList. Each successful response appends its stations through setStationsAdapter
 * and advances the page, and the scroll listener asks for more while pages remain. Server failure
 * codes switch the screen into a no-location mode, show dialogs, or show an error view with a
 * retry button.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.CanbackTitleBarFragment;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.subscribe.adapter.StationsAdapter;
import com.welvivik.driverapp.modules.subscribe.entity.AddressBean;
import com.welvivik.driverapp.modules.subscribe.entity.StationBean;
import com.welvivik.driverapp.modules.subscribe.logic.EndlessRecyclerOnScrollListener;
import com.welvivik.driverapp.modules.subscribe.logic.PopWindowBuilder;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the tab buttons, the empty-space tap
 * and the title bar buttons registered in onStart.
 */
public class ServerStationListFragment extends CanbackTitleBarFragment implements View.OnClickListener {

    private final String TAG = ServerStationListFragment.class.getSimpleName();


    /**
     * Sent as the page size on every station request, and also the starting value of page_total
     * until the first response replaces it.
     */
    private static final int REQUEST_COUNT = 20;
    /**
     * These label arrays feed the pop lists built in initContentView and are matched back by text
     * in onItemCheckedListener. Each label's index therefore decides the code it maps to:
     * levels[1] gives level "5", types[3] gives yt "3", sorts[1] gives sortType "2". Reordering or
     * renaming a label changes that mapping.
     */
    private final String[] levels = {"全部", "五星", "四星", "三星"};
    private final String[] types = {"全部", "战略合作站", "核心站", "功能站"};
    private final String[] sorts = {"距离优先", "星级优先"};
    private final String[] positionTypes = {"车辆位置", "手机位置"};

    private RadioGroup rg_tab;
    private LinearLayout ll_content; // 分类内容区
    /**
     * Indexed by tab position, and checkState/showPop rely on this order: 0 position, 1 address
     * (or a placeholder in search mode), 2 level, 3 type, 4 sort.
     */
    private List<View> contentList = new ArrayList<View>(); // 分类内容集合

    private View view_emptySpace;// 空白view
    private LinearLayout ll_pop; // 用来显示popwindow
    private RadioButton rb_sort, rb_address;

    private ListView lv_province, lv_city;//省和市的listview

    private ViewGroup rootView;

    /**
     * List loading state shared with the adapter footer: 101 after a page has been loaded, 102
     * while loading, 103 once the last page was passed. onLoadNextPage sends no request while it
     * is 102.
     */
    private int ry_state = 101;
    /**
     * Handed to StationsAdapter when the adapter is first created, and cleared in place before
     * each filter-driven reload.
     */
    private List<StationBean> stationList = new ArrayList<>();
    private StationsAdapter stationsAdapter;
    private LinearLayout addressLayout;
    /**
     * Position 0 is always the "附近" (nearby) entry added in initData; the server's provinces
     * follow it.
     */
    private List<AddressBean> provinceList = new ArrayList<>();
    /**
     * Holds either the four nearby distances or "全部" followed by the cities of the selected
     * province, depending on which province row was clicked last.
     */
    private List<AddressBean> cityList = new ArrayList<>();
    /**
     * The four fixed distance entries; their positions 0..3 map to 50, 100, 200 and 500 in the
     * lv_city click handler.
     */
    private List<AddressBean> nearAddress;
    private Gson gson = new Gson();
    /**
     * Replaced by "page_total" from each successful response and compared with mCurrentPage before
     * a further page is requested.
     */
    private int page_total = REQUEST_COUNT;

    /**
     * Number of the next page to request. It is reset to 1 on every filter change or new search,
     * and incremented only after a page has been parsed.
     */
    private int mCurrentPage = 1;

    /**
     * Index of the filter panel last opened through checkState. It decides which filter
     * onItemCheckedListener writes, and decides whether a second tap closes or swaps the panel.
     */
    private int currentTabPosition = -1; // 当前选中tab的标识
    private ErrorView errorView;
    private RecyclerView ry_station;
    private ProgressDialogIndicator progressDialogIndicator; // 进度对话框
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private TitleBarView titlebar;

    /**
     * True only for the copy opened from the search icon. That copy drops the address tab, skips
     * initData and refuses to request without a keyword.
     */
    private boolean isCurrentSearchFragment;


    /**
     * level and yt are passed as-is to getServerStations: level null and yt "" come from the "全部"
     * entries.
     */
    private String level;//五星，四星，三星(5,4,3)
    private String yt = "";//1 ： 战略合作,2: 核心站;3 ： 功能站
    private String positionType = "1";// 1、车辆位置；2、手机位置
    private String sortType = "1";//1、最近距离优先；2、星级优先
    private String keyWord;//关键字
    /**
     * distance and addressId are set so that one of them is empty: a nearby choice nulls
     * addressId, a province or city choice nulls distance.
     */
    private String distance;//公里数
    private String addressId;//省或市
    /**
     * lon and lat are filled only by a successful phone location fix, and are cleared when vehicle
     * position is chosen again.
     */
    private String lon;
    private String lat;
    /**
     * When true, the sort tab is hidden and sortType is forced to "2". The flag is also passed to
     * the search copy through its arguments.
     */
    private boolean isNoCarLocation;//是否有车无位置
    /**
     * Set on server code 511 and cleared by the next successful response that has a non-empty
     * distance.
     */
    private boolean isNoLocation; //是否无定位,恢复后需要reload
    private ZhLocationUtils mZhLocationUtils;
    private InputMethodManager inputMethodManager;
    /**
     * Row 0 means "附近", so later clicks in lv_city are read as distance rows rather than cities.
     */
    private int currentProvincePosition; // 上一次点击的省下标

    /**
     * Read from "wotypt_key". Value 1 or 2 selects the title. Value 2 also hides the address tab,
     * blocks the position tab and enables the service-call dialog on code 510.
     */
    private int woType; //工单类型

    /**
     * Reads the launch arguments. Without arguments, the fragment stays in list mode with woType 0
     * and isNoCarLocation false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String flag = bundle.getString("flag");
            if (flag != null) {
                if (TextUtils.equals(flag, "search")) {
                    isCurrentSearchFragment = true;
                    isNoCarLocation = getArguments().getBoolean("isNoCarLocation");
                }
            }
            woType = bundle.getInt("wotypt_key", 0);

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so coming back to this fragment reuses the
        // built views and the loaded list. initView and initData run only on the first inflation.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.serverstation_list_fragment, null);
            initView();
            if (!isCurrentSearchFragment) {
                // Search mode skips initData, so no provinces or stations are loaded until a
                // keyword search is run.
                initData();
            }
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The indicator is built in initView and passed into every station request, so it is
        // released only when the fragment itself is destroyed.
        if (progressDialogIndicator != null) {
            progressDialogIndicator.release();
        }
    }

    /**
     * Wires the tabs, builds the list and filter panels, then adjusts the tabs for the mode.
     * initContentView must run before the search-mode removal, because it reads
     * isCurrentSearchFragment to decide what goes at index 1.
     */
    private void initView() {

        rg_tab = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        ll_pop = (LinearLayout) rootView.findViewById(R.id.ll_pop);
        view_emptySpace = rootView.findViewById(R.id.view_emptySpace);
        rootView.findViewById(R.id.rb_positions).setOnClickListener(this);
        rb_address = (RadioButton) rootView.findViewById(R.id.rb_address);
        rb_address.setOnClickListener(this);
        rootView.findViewById(R.id.rb_level).setOnClickListener(this);
        rootView.findViewById(R.id.rb_type).setOnClickListener(this);
        rb_sort = (RadioButton) rootView.findViewById(R.id.rb_sort);
        rb_sort.setOnClickListener(this);
        view_emptySpace.setOnClickListener(this);

        initRecyclerView();

        initContentView();

        if (isCurrentSearchFragment) {
            // Only the button is removed; contentList still holds a placeholder at index 1, so
            // tabs 2–4 keep their indices.
            rg_tab.removeView(rootView.findViewById(R.id.rb_address));
        }

        if (!isCurrentSearchFragment) {
            ((RadioButton) rg_tab.getChildAt(1)).setText("200公里"); // 设置默认地址为200公里
            distance = "200";
        }
        // With no vehicle position, distance sorting is not offered: the sort tab is hidden and
        // sorting falls back to star first ("2").
        if (isNoCarLocation) {
            rb_sort.setVisibility(View.GONE);
            sortType = "2";
        }

        // 如果是外出救援，不能选择搜索地区
        if (woType == 2) {
            rb_address.setVisibility(View.GONE);
        }

        // Created after the views exist; requestStationsList passes this same instance to every
        // call.
        progressDialogIndicator = new ProgressDialogIndicator(getContext());
    }

    private void initRecyclerView() {
        ry_station = (RecyclerView) rootView.findViewById(R.id.ry_station);
        ry_station.setHasFixedSize(true);
        // The scroll listener is the only trigger for loading pages after the first one.
        ry_station.addOnScrollListener(mOnScrollListener);
        ry_station.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ry_station.setLayoutManager(layoutManager);
    }


    /**
     * Builds the five panels in tab order. The position, level, type and sort panels share
     * onItemCheckedListener, which tells them apart by currentTabPosition.
     */
    private void initContentView() {
        // 设置定位视图
        RadioGroup positionRadioGroup = new PopWindowBuilder().createListPop(positionTypes, getContext()).setOnItemCheckedListener(onItemCheckedListener).bulid();
        contentList.add(positionRadioGroup);

        // 设置地区视图
        if (!isCurrentSearchFragment) { // 如果是根据搜索进入的页面，不显示地区选择视图
            addressLayout = (LinearLayout) View.inflate(getContext(), R.layout.serverstation_address_layout, null);
            lv_province = (ListView) addressLayout.findViewById(R.id.lv_province);
            lv_city = (ListView) addressLayout.findViewById(R.id.lv_city);

            lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row is stored first, because the lv_city handler reads it later
                    // to decide how to interpret its own position.
                    currentProvincePosition = position;
                    if (position > 0) { // 大于0才从网络获取
                        // Rows after 0 load that province's cities from the server; the city list
                        // changes only when the response arrives.
                        requestCityData(provinceList.get(position).getId());
                    } else { // 选了附近,显示附近地址
                        // Row 0 restores the four nearby distances into cityList, in place.
                        cityList.clear();
                        cityList.addAll(nearAddress);
                        setCityAdapter();
                    }
                }
            });

            // 市点击事件
            lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Nearby branch: rows 0..3 give 50, 100, 200 and 500, and any other row falls
                    // back to 200. For example, row 1 sets distance "100" and labels the checked
                    // tab "100公里".
                    if (currentProvincePosition == 0) { // 地区为附近的处理
                        addressId = null;   // 设置地址为null
                        switch (position) {
                            case 0: // 50公里
                                distance = "50";
                                break;
                            case 1: // 100公里
                                distance = "100";
                                break;
                            case 2: // 200公里
                                distance = "200";
                                break;
                            case 3: // 500公里
                                distance = "500";
                                break;
                            default:
                                distance = "200";
                                break;
                        }
                        ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(cityList.get(position).getName()); // 设置显示地区
                    } else {
                        // Province branch: distance is cleared so the request filters by addressId
                        // only. Row 0 ("全部") uses the province's id, and any other row uses that
                        // city's id.
                        distance = null;
                        if (position == 0) { // 全部特殊处理
                            addressId = provinceList.get(currentProvincePosition).getId(); // addressid变为点击的省的id
                            ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(provinceList.get(currentProvincePosition).getName()); // 设置显示地区为点击的省
                        } else {
                            addressId = cityList.get(position).getId();
                            ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(cityList.get(position).getName());
                        }
                    }
                    // Every address choice restarts paging from an empty list, then closes the
                    // panel and unchecks the tab.
                    mCurrentPage = 1;
                    stationList.clear();
                    setStationsAdapter(new ArrayList<StationBean>());
                    requestStationsList();
                    ll_content.setVisibility(View.GONE);
                    rg_tab.clearCheck();
                }
            });

            contentList.add(addressLayout);
        } else {
            // An empty placeholder keeps index 1 taken, so the level, type and sort panels stay at
            // 2, 3 and 4.
            contentList.add(new View(getActivity()));
        }


        // 设置星级视图
        RadioGroup levelRadioGroup = new PopWindowBuilder().createListPop(levels, getContext()).setOnItemCheckedListener(onItemCheckedListener).bulid();

        // 设置类型视图
        RadioGroup typeRadioGroup = new PopWindowBuilder().createListPop(types, getContext()).setOnItemCheckedListener(onItemCheckedListener).bulid();

        // 设置排序视图
        RadioGroup sortRadioGroup = new PopWindowBuilder().createListPop(sorts, getContext()).setOnItemCheckedListener(onItemCheckedListener).bulid();

        contentList.add(levelRadioGroup);
        contentList.add(typeRadioGroup);
        contentList.add(sortRadioGroup);
    }

    /**
     * Loads the cities of one province. Only success is handled, and nothing is updated once the
     * fragment is no longer attached to an activity.
     */
    private void requestCityData(String provinceId) {
        SubscribeWebRequest.getCitysById(getContext(), provinceId, new CommonCallback<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> cities, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() != null) {
                    cityList.clear();
                    // "全部" is inserted first, so row 0 of lv_city always means the whole province.
                    cityList.add(new AddressBean("全部"));
                    cityList.addAll(cities);
                    setCityAdapter();
                }
            }
        });
    }

    /**
     * Fills the address lists with local entries and shows them before the provinces arrive, then
     * appends the server's provinces after "附近". It then starts the first station request with the
     * 200 km distance set in initView.
     */
    private void initData() {

        provinceList.add(new AddressBean("附近"));

        // 先给城市集合设置默认内容
        nearAddress = new ArrayList<>();
        nearAddress.add(new AddressBean("50公里"));
        nearAddress.add(new AddressBean("100公里"));
        nearAddress.add(new AddressBean("200公里"));
        nearAddress.add(new AddressBean("500公里"));

        cityList.addAll(nearAddress);

        setProvinceAdapter();
        setCityAdapter();

        SubscribeWebRequest.getProvince(getContext(), new CommonCallback<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> provinces, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() != null) {
                    provinceList.addAll(provinces);
                    setProvinceAdapter();
                }
            }
        });

        // 请求服务站列表
        requestStationsList();

    }

    /**
     * 显示弹窗
     *
     * @param position 内容索引
     */
    private void showPop(int position) {
        // Replaces whatever panel ll_pop holds with the one at this index. The panels are built
        // once and reused, and the index must be 0..4.
        if (!ll_content.isShown()) {
            ll_content.setVisibility(View.VISIBLE);
        }
        ll_pop.removeAllViews();
        ll_pop.addView(contentList.get(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search icon in list mode opens a new instance in search mode, carrying over
            // isNoCarLocation and woType.
            case R.id.iv_title_rightmore:
                UmengUtils.onEvent(getActivity(), "yuyue_sousuo", "2级_搜索");
                ServerStationListFragment serverStationListFragment = new ServerStationListFragment();

                Bundle bundle = new Bundle();
                bundle.putString("flag", "search");
                bundle.putBoolean("isNoCarLocation", this.isNoCarLocation);
                bundle.putInt("wotypt_key", this.woType);

                serverStationListFragment.setArguments(bundle);

                getTitlebarActivity().showFragment(serverStationListFragment, true);
                break;
            case R.id.rb_positions:
                UmengUtils.onEvent(getActivity(), "yuyue_weizhi", "2级_位置");

                // In rescue mode (woType 2), the position tab only shows an alert and never opens
                // its panel.
                if (woType == 2) {
                    alert("工单类型是外出救援时，定位类型必须选择车辆位置。");
                    return;
                }

                checkState(0);
                break;
            case R.id.rb_address:
                UmengUtils.onEvent(getActivity(), "yuyue_gongli", "2级_公里");

                checkState(1);

                break;
            case R.id.rb_level:
                UmengUtils.onEvent(getActivity(), "yuyue_xingji", "2级_星级");

                checkState(2);
                break;
            case R.id.rb_type:
                UmengUtils.onEvent(getActivity(), "yuyue_leixing", "2级_类型");
                checkState(3);
                break;
            case R.id.rb_sort:
                UmengUtils.onEvent(getActivity(), "yuyue_paixu", "2级_排序");
                checkState(4);
                break;
            case R.id.view_emptySpace:
                // Tapping outside an open panel closes it and unchecks every tab.
                if (ll_content.isShown()) {
                    ll_content.setVisibility(View.GONE);
                    rg_tab.clearCheck();
                }
                break;
            case R.id.iv_title_right: // 搜索
                UmengUtils.onEvent(getActivity(), "yuyue_sousuo_sousuo", "3级_搜索_点击搜索");// 点击搜索
                // In search mode this button runs the keyword search; in list mode it opens the
                // map screen with the same woType.
                if (isCurrentSearchFragment) { // 是搜索则请求列表
                    keyWord = titlebar.getEditText();
                    if (TextUtils.isEmpty(keyWord)) { // 是否输入了关键字
                        alert("请输入关键字");
                    } else {
                        // 收起键盘
                        View mv = getActivity().getWindow().peekDecorView();
                        if(mv != null){
                            inputMethodManager.hideSoftInputFromWindow(mv.getWindowToken(), 0);
                        }
                        mCurrentPage = 1;
                        stationList.clear();
                        setStationsAdapter(new ArrayList<StationBean>());
                        // The list stays hidden until the request's onSuccess makes it visible
                        // again.
                        ry_station.setVisibility(View.GONE);
                        requestStationsList();
                    }
                } else { // 否则进入地图页面
                    UmengUtils.onEvent(getActivity(), "fuwu_2", "点击【地图】");
                    ServerStationMapFragment stationMapFragment = new ServerStationMapFragment();

                    Bundle bundleMap = new Bundle();
                    bundleMap.putInt("wotypt_key", this.woType);
                    stationMapFragment.setArguments(bundleMap);

                    getTitlebarActivity().showFragment(stationMapFragment, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化省适配器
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
     * 初始化市适配器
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
     * Sends every current filter field plus mCurrentPage and REQUEST_COUNT to the server. On
     * success it appends the parsed page; on failure it branches on the server code.
     */
    private void requestStationsList() {
        // A search-mode request without a keyword only shows an alert. This also covers the error
        // view's retry and scroll paging in that mode.
        if (isCurrentSearchFragment && TextUtils.isEmpty(keyWord)) {
            alert("请输入关键字");
            return;
        }
        // Any NullPointerException raised while building or starting the call is shown as the
        // "vehicle not set" alert instead.
        try {
            SubscribeWebRequest.getServerStations(getContext(),
                    String.valueOf(mCurrentPage), // 页码
                    REQUEST_COUNT + "",// 页码大小
                    null,
                    distance, // 范围
                    level, //星级
                    sortType,//排序
                    keyWord, // 关键字
                    addressId,  //省或市
                    yt,  //战略合作等
                    positionType, //1.车辆位置
                    UserInfoManager.getCurrentUserDetailInfo().getCarId(), //车Id
                    lat, //纬度
                    lon, //经度
                    woType + "",
                    progressDialogIndicator, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s, CommonMessage commonMessage, String allResponseString) {
                            // Responses that arrive after the fragment has left its activity are
                            // ignored.
                            if (getActivity() != null) {
                                if (ry_station.getVisibility() == View.GONE)
                                    ry_station.setVisibility(View.VISIBLE);
                                try {

                                    // 当返回成功后，若选择范围不为空且之前处于无定位状态
                                    if (!TextUtils.isEmpty(distance)) {
                                        if (isNoLocation) {
                                            isNoLocation = false;
                                            if (TextUtils.equals(positionType, "1")) {// 若是车辆位置，将车辆无位置记录重置为false
                                                isNoCarLocation = false;
                                            }
                                            sortType = "1"; // 定位恢复，恢复距离优先
                                        }
                                    }

                                    // 只有当是选择地区模式才显示
                                    if (TextUtils.isEmpty(addressId)) {
                                        rb_address.setText(String.format("%s公里", distance)); // 成功后设置地理位置
                                    }
                                    Type beanType = new TypeToken<List<StationBean>>() {
                                    }.getType();
                                    // commonMessage.data holds an object with "page_total" and a
                                    // "list" array; Gson turns the array into StationBean objects
                                    // through the TypeToken type.
                                    JSONObject jsonObject = new JSONObject(commonMessage.data);
                                    page_total = jsonObject.getInt("page_total");
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    String listData = jsonArray.toString();


                                    List<StationBean> list = gson.fromJson(listData, beanType);


                                    // 如果没有搜索到内容则提示用户重新搜索
                                    if (mCurrentPage == 1 && list.size() == 0) {
                                        // 弹出提示窗
                                        CustomDialog customDialog = new CustomDialog(getContext(), "没有找到服务站，请扩大筛选条件", "好的", null);
                                        customDialog.showDialog();
                                    }
                                    setStationsAdapter(list);
                                    LogUtil.d(TAG, "当前显示的页数:" + mCurrentPage);

                                    // Advanced only after the page is appended. For example, with
                                    // page_total 3, the scroll listener requests pages 2 and 3,
                                    // then sees 4 > 3 and sets the end state 103.
                                    mCurrentPage++;
                                } catch (JSONException e) {
                                    // A malformed body leaves mCurrentPage unchanged, so the same
                                    // page is requested again next time.
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public boolean onFailure(int httpCode, final Exception exception, final CommonMessage responseMessage, String allResponseString) {
                            // The failure handling touches views, so it runs on the UI thread, and
                            // only while the activity is present and not finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A failure with a server message hides the list and
                                        // branches on its code. A failure without a message goes
                                        // straight to the error view.
                                        if (responseMessage != null) {
                                            ry_station.setVisibility(View.GONE);
                                            if (responseMessage.code == 511) { // 无法获取位置

                                                // Code 511 switches into no-location mode: vehicle
                                                // flag if position type is "1", server message in a
                                                // dialog, sort tab hidden, star sorting, and the
                                                // address tab labelled "附近".
                                                isNoLocation = true;

                                                if (TextUtils.equals(positionType, "1")) { // 如果当前是车辆位置定位
                                                    isNoCarLocation = true; // 开启车辆无位置状态
                                                }

                                                CustomDialog customDialog = new CustomDialog(getContext(), responseMessage.message, "好的", null);
                                                customDialog.showDialog();

                                                rb_sort.setVisibility(View.GONE); // 隐藏排序点击
                                                sortType = "2"; // 默认设置为星级优先

                                                rb_address.setText("附近");
                                            } else if (responseMessage.code == 507) { // 没有找到符合条件的服务站
                                                CustomDialog customDialog = new CustomDialog(getContext(), "没有找到服务站，请扩大筛选条件", "好的", null);
                                                customDialog.showDialog();
                                            } else if (responseMessage.code == 510 && woType == 2) { // 外出救援，提示拨打服务电话
                                                try {
                                                    JSONObject jsonObject = new JSONObject(responseMessage.data);
                                                    final String serviceTel = jsonObject.getString("serviceTel");
                                                    if (!TextUtils.isEmpty(serviceTel)) {
                                                        CustomDialog customDialog_call = new CustomDialog(getContext(), responseMessage.message, "立即拨打", "取消");
                                                        customDialog_call.setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                                                            @Override
                                                            public void dialogPositiveListener() {
                                                                // 拨打电话
                                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%S", serviceTel)));
                                                                startActivity(intent);
                                                            }

                                                            @Override
                                                            public void dialogNegativeListener() {

                                                            }
                                                        }).showDialog();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            } else { // 其余情况显示统一错误页面
                                                showErrorView();
                                            }
                                        } else {
                                            showErrorView();
                                        }
                                    }
                                });
                            }


                            return true;
                        }
                    });
        } catch (NullPointerException e) {
            alert("当前车辆未设置");
        }
    }

    /**
     * Loads the next page when EndlessRecyclerOnScrollListener reports the end of the list. It
     * does nothing while loading (102), requests while mCurrentPage <= page_total, and otherwise
     * marks the end (103).
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (ry_state == 102) {
                Log.d(TAG, "the state is Loading, just wait..");
            } else if (mCurrentPage <= page_total) {
                requestStationsList();
                setState(102);// 正在加载
            } else {
                setState(103);// 到底停止
            }
        }
    };

    /**
     * 告诉adapter列表当前的状态
     */
    private void setState(int state) {
        ry_state = state;
        if (stationsAdapter != null && stationsAdapter.footerHolder != null) {
            stationsAdapter.footerHolder.setData(ry_state);
        }

    }

    /**
     * @param stations 服务站集合
     */
    private void setStationsAdapter(List<StationBean> stations) {

        if (stationsAdapter == null) {
            stationList.addAll(stations);
            stationsAdapter = new StationsAdapter(getContext(), stationList);
            ry_station.setAdapter(stationsAdapter);
            stationsAdapter.setOnItemClickLitener(new StationsAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    UmengUtils.onEvent(getActivity(), "yuyue_xiangqing", "2级_详情");
                    // The title bar search widgets are cleared and hidden before the detail screen
                    // opens, which receives the station id and woType.
                    titlebar.setEditText("");
                    titlebar.setOneRightImageVisibility(false);
                    titlebar.setEditTextVisibility(false);
                    titlebar.setTwoRightImageVisibility(false);
                    ServerStationInfoFragment serverStationInfoFragment = new ServerStationInfoFragment();
                    Bundle args = new Bundle();
                    args.putString("id", stationList.get(position).getId());
                    args.putInt("wotypt_key", woType);
                    serverStationInfoFragment.setArguments(args);

                    getTitlebarActivity().showFragment(serverStationInfoFragment, true);
                }
            });
        } else {
            stationsAdapter.addAll(stations);
        }

        setState(101);// 普通为一页加载完毕
    }

    /**
     * 切换筛选内容区的显示状态
     *
     * @param position 点击的tab的索引
     */

    private void checkState(int position) {

        if (ll_content.isShown()) { // 如果正在显示
            // 如果是关闭一个，同时显示另一个, 则关闭动作要在显示动作前面做。
            if (currentTabPosition != position) {
                ll_content.setVisibility(View.GONE);
                showPop(position);
                currentTabPosition = position;
            } else { // 如果是同一个

                ll_content.setVisibility(View.GONE);
                rg_tab.clearCheck();
            }
        } else { // 反之，直接显示菜单
            showPop(position);
            currentTabPosition = position;
        }
    }

    /**
     * 当选择某一项点击事件
     */
    private PopWindowBuilder.OnItemCheckedListener onItemCheckedListener = new PopWindowBuilder.OnItemCheckedListener() {
        @Override
        public void itemCheckedListener(String value) {

            // 根据选中项设置筛选条件
            switch (currentTabPosition) {
                case 0: // 位置
                    if (TextUtils.equals(value, positionTypes[1])) {
                        // Phone position: the reload waits for the location callback. A fix sets
                        // lon/lat and distance sorting; a null result hides the sort tab. A
                        // failure reloads with whatever lon/lat held before.
                        positionType = "2";
                        LogUtil.d(TAG, "开始定位");
                        if (mZhLocationUtils == null) {
                            mZhLocationUtils = new ZhLocationUtils();
                        }
                        mZhLocationUtils.startLocation(getActivity(), new ZhLocationCallback() {
                            @Override
                            public void onSuccess(ZhLocationBean zhLocationBean) {
                                if (zhLocationBean != null) {
                                    lon = String.valueOf(zhLocationBean.lon);
                                    lat = String.valueOf(zhLocationBean.lat);
                                    sortType = "1"; // 设置最近优先
                                } else {
                                    rb_sort.setVisibility(View.GONE); // 设置排序为隐藏
                                }

                                mCurrentPage = 1;
                                stationList.clear();
                                setStationsAdapter(new ArrayList<StationBean>());
                                requestStationsList();
                            }

                            @Override
                            public void onFailure() {
                                LogUtil.d(TAG, "定位失败");
                                mCurrentPage = 1;
                                stationList.clear();
                                setStationsAdapter(new ArrayList<StationBean>());
                                requestStationsList();
                            }
                        });
                    } else {
                        // 选择了车辆位置，若车辆无位置则隐藏排序
                        if (isNoCarLocation) {
                            rb_sort.setVisibility(View.GONE);
                        }
                        positionType = "1";
                        lon = null;
                        lat = null;
                        mCurrentPage = 1;
                        stationList.clear();
                        setStationsAdapter(new ArrayList<StationBean>());
                        requestStationsList();
                    }
                    break;
                case 2: // 星级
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
                case 3: // 类型
                    if (TextUtils.equals(value, types[0])) {
                        yt = "";
                    } else if (TextUtils.equals(value, types[1])) {
                        yt = "1";
                    } else if (TextUtils.equals(value, types[2])) {
                        yt = "2";
                    } else if (TextUtils.equals(value, types[3])) {
                        yt = "3";
                    }
                    break;
                case 4: // 排序
                    // Any label other than sorts[1] selects distance sorting ("1").
                    sortType = TextUtils.equals(value, sorts[1]) ? "2" : "1";
                    break;
                default:
                    break;
            }

            // Tab 0 is skipped here because its reload happens inside the position branch or the
            // location callbacks.
            if (currentTabPosition != 0) { // 不是定位需要另外请求
                mCurrentPage = 1;
                stationList.clear();
                setStationsAdapter(new ArrayList<StationBean>());
                requestStationsList();
            }


            // 再处理视图
            ll_content.setVisibility(View.GONE);
            ((RadioButton) rg_tab.findViewById(rg_tab.getCheckedRadioButtonId())).setText(value);
            rg_tab.clearCheck();

        }

    };

    /**
     * Caches the row's TextView for both address adapters, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv;
    }

    /**
     * 市适配器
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
                convertView = View.inflate(getContext(), R.layout.serverstation_list_sub_choice_item, null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv.setText(cityList.get(position).getName());
            return convertView;
        }
    }

    /**
     * 省适配器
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
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.serverstation_list_choice_item, null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv.setText(provinceList.get(position).getName());

            return convertView;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        titlebar = this.getTitlebar();
        if (isCurrentSearchFragment) {

            // inputMethodManager is set only here, in search mode; onClick and
            // onFragmentPressedBack use it only in search mode.
            inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);

            titlebar.setTwoRightImageVisibility(false);
            titlebar.setEditTextVisibility(true);
            titlebar.showOneRightImageButton(R.drawable.ic_search_black, this);
        } else {
            titlebar.showTwoRightImageButton(R.drawable.ic_search_black, R.drawable.ic_map_black, this, this);
        }

        if (woType == 1) { // 进站维修
            titlebar.setTitle(getResources().getString(R.string.wotype_jinzhanweixiu));
        } else if (woType == 2) { // 外出救援
            titlebar.setTitle(getResources().getString(R.string.wotype_waichujiuyan));
            titlebar.setTwoRightImageVisibility(false);
        }
    }

    @Override
    public boolean onFragmentPressedBack() { // 页面点击返回事件
        boolean result = false;

        if (isCurrentSearchFragment) {
            //  隐藏键盘
            if (inputMethodManager != null) {
                View mv = getActivity().getWindow().peekDecorView();
                if(mv != null){
                    inputMethodManager.hideSoftInputFromWindow(mv.getWindowToken(), 0);
                }
            }
        }

        if (ll_content.isShown()) {
            ll_content.setVisibility(View.GONE);
            rg_tab.clearCheck();
            result = true;
        } else { // 若筛选页面没有显示，且是搜索fragment,则关闭
            if (isCurrentSearchFragment) {
                titlebar.setEditText("");
                isCurrentSearchFragment = false;
                titlebar.setOneRightImageVisibility(false);
                titlebar.setEditTextVisibility(false);
            }
        }

        return result;

    }

    /**
     * Creates the error view once and inserts it at index 0 of rootView with match-parent
     * FrameLayout params. Its confirm button hides it and repeats the request for the current,
     * unadvanced page. Each call picks the normal or no-network state from NetUtils.isConnected.
     */
    private void showErrorView() {
        if (errorView == null) {
            errorView = new ErrorView(getContext());
            errorView.setOnConfirmButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissErrorView();
                    requestStationsList();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(errorView, 0, params);
        }
        if (NetUtils.isConnected(MyAppliation.getApplication())) {
            errorView.setNomalState();
        } else {
            errorView.setNoNetworkState();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void dismissErrorView() {
        // Only hides the view; it stays in rootView for reuse by the next showErrorView.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

}
