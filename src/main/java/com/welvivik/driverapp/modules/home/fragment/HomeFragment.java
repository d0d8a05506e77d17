/*
 * Builds the home screen: a banner area filled from a server request, a four-column grid of
 * feature entries, four fixed shortcut panels, and a title bar that shows the current vehicle.
 * onCreateView inflates and initializes the view once and caches rootView for reuse. initData
 * fills the grid from the parallel HomeConstants arrays and requests banners, after which
 * setViewPager chooses either a single image or the rolling pager. Grid taps flow from
 * HomeAdapter's listener into the dispatcher in setGridView, which first checks for a current car.
 * The fragment stays registered with the event bus from onCreate to onDestroy, and it refreshes
 * the car label on user-info events and on every onStart.
 */
package com.welvivik.driverapp.modules.home.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.framework.versionUpdate.NavAppInfo;
import com.welvivik.driverapp.framework.versionUpdate.NavDownLoadNetDialogUtils;
import com.welvivik.driverapp.framework.versionUpdate.NavDownloadManager;
import com.welvivik.driverapp.framework.versionUpdate.NavUpdateConstants;
import com.welvivik.driverapp.modules.analysis.lawyer.LawyerActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.common.WebviewActivity;
import com.welvivik.driverapp.modules.common.event.UserInfoChangedEvent;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.home.MainActivity;
import com.welvivik.driverapp.modules.home.entity.HomeBannerInfo;
import com.welvivik.driverapp.modules.home.entity.HomeConstants;
import com.welvivik.driverapp.modules.home.entity.HomeGridItemBean;
import com.welvivik.driverapp.modules.home.entity.StartLoadAppEvent;
import com.welvivik.driverapp.modules.recommend.RecommendActivity;
import com.welvivik.driverapp.modules.steward.StewardActivity;
import com.welvivik.driverapp.modules.subscribe.ServerStationListActivity;
import com.welvivik.driverapp.modules.waybill.WayBillActivity;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.utils.PicassoScaleTransformation;
import com.welvivik.driverapp.utils.SystemUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.utils.WindowUtil;
import com.welvivik.driverapp.widget.BannerViewPager;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.SelectWoTypeDialog;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.RequestBuilder;
import com.example.updatelibrary.BreakpointLoadService;
import com.google.gson.reflect.TypeToken;
import com.sdhs.sdk.finacesdk.net.NetWork;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Column count handed to GridLayoutManager, so the grid wraps to a new row after every four
     * entries.
     */
    private static final int GIRD_COLUMN_NUM = 4;
    private static final String TAG = "HomeFragment";
    private View rootView;
    private BannerViewPager vp_banner;
    private RecyclerView gv_hometab;
    private RelativeLayout rl_dz;
    private RelativeLayout rl_steward;
    private RelativeLayout rl_recommend;
    private RelativeLayout rl_lawyer;
    private HomeAdapter adapter;
    /**
     * Built in initData with one entry per image in HOME_GRID_ITEM_IMAGES. A position in this list
     * is also used as an index into the other HomeConstants arrays (names, analytics events,
     * target activities), so all of those arrays must stay aligned with it.
     */
    private List<HomeGridItemBean> homeGridItemBeanList;
    private LinearLayout ll_dots;
    /**
     * Null until the banner request succeeds; setViewPager treats null and an empty list the same
     * way.
     */
    private List<HomeBannerInfo> bannerInfoList;
    /**
     * One indicator view per banner, created by initDots and handed to the pager.
     */
    private ArrayList<ImageView> dotsList;
    private ImageView img_oneornoBanner;
    private TitleBarView titleBar;
    /**
     * Holds the car number read in showCurrentCarNumber; the posted runnable may overwrite it with
     * the placeholder label.
     */
    private String currentCarNumber;
    /**
     * Kept in a field so the mobile-data confirm callback inside uploadNav can still start the
     * update after the dialog closes; cleared in onDestroy.
     */
    private NavDownloadManager navDownloadManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events arrive for the whole fragment
        // lifetime, including while its view is detached.
        EventBusManager.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caching rootView makes initView and initData run only once per fragment instance; a
        // later onCreateView returns the same hierarchy. Because it is inflated without a parent,
        // the root's XML layout params are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            initView();
            initData();
        }
        return rootView;
    }

    /**
     * Binds the views and routes all four shortcut panels to this fragment's onClick, which tells
     * them apart by view id.
     */
    private void initView() {
        vp_banner = (BannerViewPager) rootView.findViewById(R.id.vp_banner);
        gv_hometab = (RecyclerView) rootView.findViewById(R.id.gv_hometab);
        ll_dots = (LinearLayout) rootView.findViewById(R.id.ll_dots);
        img_oneornoBanner = (ImageView) rootView.findViewById(R.id.img_oneornoBanner);

        rl_dz = (RelativeLayout) rootView.findViewById(R.id.rl_home_yd);
        rl_steward = (RelativeLayout) rootView.findViewById(R.id.rl_steward);
        rl_recommend = (RelativeLayout) rootView.findViewById(R.id.rl_recommend);
        rl_lawyer = (RelativeLayout) rootView.findViewById(R.id.rl_lawyer);

        titleBar = (TitleBarView) rootView.findViewById(R.id.titlebarview1);
        // Hides the centered title and shows the app name as left-aligned text instead.
        titleBar.setTitleVisibility(false);
        titleBar.showLeftText(getResources().getString(R.string.title_activity_main));

        rl_dz.setOnClickListener(this);
        rl_steward.setOnClickListener(this);
        rl_recommend.setOnClickListener(this);
        rl_lawyer.setOnClickListener(this);
    }

    private void initData() {
        // With no logged-in user nothing is set up: the grid gets no adapter and the banner area
        // keeps its layout defaults.
        if (UserInfoManager.getCurrentUserBaseInfo() != null) {
            homeGridItemBeanList = new ArrayList<HomeGridItemBean>();
            // Loops over the length of the image array and reads the names array with the same
            // index, so HOME_GRID_ITEM_NAMES must be at least as long.
            for (int i = 0; i < HomeConstants.HOME_GRID_ITEM_IMAGES.length; i++) {
                homeGridItemBeanList.add(new HomeGridItemBean(HomeConstants.HOME_GRID_ITEM_IMAGES[i], HomeConstants.HOME_GRID_ITEM_NAMES[i]));
            }
            setGridView();
            // This first call runs while bannerInfoList is still null, so the bundled default
            // image shows until the request returns.
            setViewPager();
            if (MyAppliation.getApplication().getUserInfo() != null) {
                TypeToken<List<HomeBannerInfo>> typeToken = new TypeToken<List<HomeBannerInfo>>() {
                };
                // On success the returned list replaces bannerInfoList and setViewPager runs
                // again, switching to the image or pager layout that fits the new count.
                RequestBuilder.with(getContext()).URL(URLs.HOME_BANNER).para("appType", "2").onSuccess(new CommonCallback<List<HomeBannerInfo>>(typeToken) {
                    @Override
                    public void onSuccess(List<HomeBannerInfo> messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                        bannerInfoList = messsageBodyObject;
                        setViewPager();
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        // A failed request changes nothing here, so the default banner image from
                        // the first setViewPager call stays on screen.
                        return true;
                    }
                }).excute();
            }
        }
    }

    /**
     * Sets up the grid and its tap dispatcher; the position a tap delivers indexes both
     * homeGridItemBeanList and the HomeConstants arrays.
     */
    private void setGridView() {
        //GridLayoutManager表示网格布局的布局管理器
        gv_hometab.setLayoutManager(new GridLayoutManager(getContext(), GIRD_COLUMN_NUM));
        adapter = new HomeAdapter();
        gv_hometab.setAdapter(adapter);
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Logs an analytics event chosen by position, so UMENG_EVENTS and
                // UMENG_HOME_GRID_ITEM_NAMES must have an entry for every grid position.
                UmengUtils.onEvent(HomeFragment.this.getActivity(), HomeConstants.UMENG_EVENTS[position], HomeConstants.UMENG_HOME_GRID_ITEM_NAMES[position]);
                // Six entries (analysis, fault, subscribe, SOS, maintain, drive behavior) need a
                // current car; the other entries do not.
                boolean isNeedCarPosition = false;
                if (position == HomeConstants.ANALYSIS_POSITION || position == HomeConstants.FAULT_POSITION || position == HomeConstants.SUBSCRIBE_POSITION
                        || position == HomeConstants.SOS_POSITION || position == HomeConstants.MAINTAIN_POSITION || position == HomeConstants.DRIVE_BEHAVIOR_POSITION) {
                    isNeedCarPosition = true;
                }
                // Example: tapping the subscribe entry with no current car opens MyCarActivity,
                // shows the prompt and stops; tapping a car-independent entry continues as normal.
                if (!CarManager.isExistCurrentCar() && isNeedCarPosition) {
                    HomeFragment.this.startActivity(new Intent(HomeFragment.this.getContext(), MyCarActivity.class));
                    HomeFragment.this.alert("请设置当前车辆");
                    return;
                }
                if (position == HomeConstants.SUBSCRIBE_POSITION) {
                    // The work-order type picked in the dialog goes to the station list under the
                    // extra key "wotypt_key".
                    new SelectWoTypeDialog(getActivity()).setOnDiaLogListener(new SelectWoTypeDialog.OnDialogListener() {
                        @Override
                        public void dialogWotypeListener(int wotype) {
                            Intent intent = new Intent(HomeFragment.this.getContext(), ServerStationListActivity.class);
                            intent.putExtra("wotypt_key", wotype);
                            HomeFragment.this.startActivity(intent);
                        }
                    }).showDialog();
                } else if (position == HomeConstants.NAV_POSITION) {
                    // When the navigation package is installed, its launcher activity is started
                    // directly by package and class name.
                    if (HomeFragment.this.isAppInstalled(HomeConstants.NAV_PACKAGENAME)) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName(HomeConstants.NAV_PACKAGENAME, HomeConstants.NAV_CLASSNAME);
                        intent.setComponent(cn);

                        HomeFragment.this.startActivity(intent);
                    } else {
                        // Any running BreakpointLoadService counts as a download in progress;
                        // uploadNav is called only when no such service is running.
                        boolean downloading = SystemUtil.isServiceWork(
                                BreakpointLoadService.class.getName(), getContext());
                        if (downloading) {
                            // fileFlag 102 is set in uploadNav before the download starts and marks
                            // this package's own download. Any other value means the running download
                            // is something else.
                            if (NavUpdateConstants.fileFlag == 102) {
                                HomeFragment.this.alert("正在下载中,请稍后");
                            } else {
                                HomeFragment.this.alert("应用正在下载更新,请稍后使用该功能");
                            }
                        } else {
                            uploadNav();
                        }
                    }
                } else if (position == HomeConstants.ETC_POSITION) {
                    // The token request is made only when a network connection exists. An
                    // exception from getToken is printed and swallowed, so the user sees no
                    // message when it fails.
                    if (!NetUtils.isConnected(HomeFragment.this.getContext())) {
                        HomeFragment.this.alert("网络异常");
                    } else {
                        String phone = UserInfoManager.getCurrentUserPhone();
                        try {
                            if (TextUtils.equals("release", "release")) {
                                NetWork.getToken(HomeFragment.this.getContext(), "YOUR_APP_ID", "YOUR_APP_SECRET", phone, "default", 1, NetWork.ServiceType.RELEASE);
                            } else {
                                NetWork.getToken(HomeFragment.this.getContext(), "YOUR_DEBUG_APP_ID", "YOUR_DEBUG_APP_SECRET", phone, "default", 1, NetWork.ServiceType.DEBUG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (position == HomeConstants.DRIVE_BEHAVIOR_POSITION) {
                    // Builds the driving-behavior page URL from the login token, the car id and a
                    // code that combines the car number with the VIN8.
                    String carId = UserInfoManager.getCurrentCarId();
                    String carNum = UserInfoManager.getCurrentCarNumber();
                    String vin8 = UserInfoManager.getCurrentVin8();
                    String carNumAndVin8 = CarNumAndVin8Util.carNumAndVin8(carNum, vin8);
                    String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
                    String url = String.format("%s?token=%s&carId=%s&carCode=%s", URLs.STATISTIC_DRIVE_BEHAVIOR, token, carId, carNumAndVin8);
                    // the token is masked in the log output
                    String loggableUrl = String.format("%s?token=%s&carId=%s&carCode=%s", URLs.STATISTIC_DRIVE_BEHAVIOR, "***", carId, carNumAndVin8);
                    LogUtil.d("驾驶行为详情", "驾驶行为详情:" + loggableUrl);
                    HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), WebviewActivity.class).putExtra("url", url).putExtra("title", "驾驶行为详情"));
                } else {
                    // Fallback for every other entry: opens the activity class stored at the same
                    // index and passes the entry's name as "text".
                    Intent intent = new Intent(HomeFragment.this.getContext(), HomeConstants.HOME_GRID_ITEM_INTENTACTIVITY[position]);
                    intent.putExtra("text", HomeConstants.HOME_GRID_ITEM_NAMES[position]);
                    HomeFragment.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Chooses between a single static image and the rolling pager. With null or zero banners the
     * bundled default image is shown; with exactly one, that banner's image loads and tapping it
     * opens its link; with two or more the pager is shown with dots and rolls automatically.
     * Example: three banners give a pager with three dots.
     */
    private void setViewPager() {
        if (bannerInfoList == null || bannerInfoList.size() <= 1) {
            vp_banner.setVisibility(View.GONE);
            img_oneornoBanner.setVisibility(View.VISIBLE);
            img_oneornoBanner.setAdjustViewBounds(true);
            img_oneornoBanner.setScaleType(ImageView.ScaleType.FIT_XY);
            if (bannerInfoList==null||bannerInfoList.size()==0){
                Picasso.with(getContext()).load(R.mipmap.img_vp_nomal).into(img_oneornoBanner);
            }else {
                // RGB_565 uses half the memory per pixel of ARGB_8888. NO_CACHE and NO_STORE keep
                // Picasso from reading or writing its memory cache, so every load fetches the
                // image again. The default image also serves as placeholder and error image.
                Picasso.with(getContext()).load(bannerInfoList.get(0).getImgPath())
                        .placeholder(R.mipmap.img_vp_nomal)
                        .error(R.mipmap.img_vp_nomal)
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .transform(new PicassoScaleTransformation()).into(img_oneornoBanner);
                // Tapping the single banner opens its link in the web view, with the
                // isNeedHardWare extra set to true.
                img_oneornoBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("title", bannerInfoList.get(0).getBannerName()).putExtra("url", bannerInfoList.get(0).getBannerLink()).putExtra("isNeedHardWare",true));
                    }
                });
            }
        }else {
            img_oneornoBanner.setVisibility(View.GONE);
            vp_banner.setVisibility(View.VISIBLE);
            // The dots must exist before relevancePoint receives dotsList, so that the pager can
            // drive the indicators.
            initDots();
            vp_banner.setImageUrlsAndAdapter(bannerInfoList);
            vp_banner.relevancePoint(dotsList);
            vp_banner.setOnItemClickListener(new BannerViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Every tap logs the generic banner event. Positions 0 to 3 also log a
                    // per-slot event; later positions log only the generic one.
                    UmengUtils.onEvent(HomeFragment.this.getActivity(), "banner1", "1级_banner1");
                    if (position == 0) {
                        UmengUtils.onEvent(HomeFragment.this.getActivity(), "shouye_12", "点击【banner1】");
                    }
                    if (position == 1) {
                        UmengUtils.onEvent(HomeFragment.this.getActivity(), "shouye_13", "点击【banner2】");
                    }
                    if (position == 2) {
                        UmengUtils.onEvent(HomeFragment.this.getActivity(), "shouye_14", "点击【banner3】");
                    }
                    if (position == 3) {
                        UmengUtils.onEvent(HomeFragment.this.getActivity(), "shouye_15", "点击【banner4】");
                    }
                    // A banner with an empty link can still be tapped, but the tap only logs
                    // analytics and opens nothing.
                    if (!TextUtils.isEmpty(bannerInfoList.get(position).getBannerLink())) {
                        HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), WebviewActivity.class).putExtra("title", bannerInfoList.get(position).getBannerName()).putExtra("url", bannerInfoList.get(position).getBannerLink()).putExtra("isNeedHardWare", true));
                    }
                }
            });
            vp_banner.startRoll();
        }
    }

    /**
     * Asks PackageManager for the package's info; a NameNotFoundException means the package is not
     * installed. It uses getActivity(), so the fragment must be attached when this is called.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the download manager for the navigation app's package info and then starts the
     * download. A null info shows a failure alert, and no network shows a network alert. On mobile
     * data a confirmation dialog appears and the download starts only when the user confirms; on
     * Wi-Fi it starts at once. Both start paths set fileFlag to 102 before startUpdate.
     */
    private void uploadNav() {
        navDownloadManager = new NavDownloadManager(getContext());
        navDownloadManager.uploadNavitruck(new NavDownloadManager.OnCheckAppVersionLinstener() {
            @Override
            public void prepareUpdate(final NavAppInfo info) {
                if (info == null) {
                    HomeFragment.this.alert("获取下载信息失败");
                    Log.i(TAG, ">>>>>>info == null");
                } else {
                    if (!NetUtils.isConnected(MyAppliation.getApplication())) {
                        HomeFragment.this.alert("网络异常");
                    } else {
                        if (!NetUtils.isWifi(MyAppliation.getApplication())) {
                            NavDownLoadNetDialogUtils dialogUtils = new NavDownLoadNetDialogUtils();
                            Dialog dialog = dialogUtils.getNetAlertDialog(HomeFragment.this.getContext());
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                            dialogUtils.setOnDialogClickListener(new NavDownLoadNetDialogUtils.OnDialogClickListener() {
                                @Override
                                public void confirm() {
                                    NavUpdateConstants.fileFlag = 102;
                                    navDownloadManager.startUpdate(info);
                                }
                            });
                        } else {
                            NavUpdateConstants.fileFlag = 102;
                            navDownloadManager.startUpdate(info);
                        }
                    }
                }
            }

            @Override
            public void noNewVersions() {
                // When no package info is available the result is only logged, and the user sees
                // nothing.
                Log.d(TAG, "暂无下载信息");
            }

            @Override
            public void error() {
                HomeFragment.this.alert("网络异常");
            }
        });
    }


    /**
     * Adds one dot per banner to ll_dots, with the first marked as selected. Each dot is a square
     * one twenty-fifth of the window width, with 5 px side margins; for example, a width of 1080
     * gives 1080 / 25 = 43 px after integer division.
     */
    private void initDots() {
        int winWeight = WindowUtil.getWindowWeight(getActivity());
        dotsList = new ArrayList<ImageView>();
        for (int i = 0; i < bannerInfoList.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                imageView.setImageResource(R.drawable.img_select);
            } else {
                imageView.setImageResource(R.drawable.img_normal);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(winWeight / 25, winWeight / 25);
            layoutParams.setMargins(5, 0, 5, 0);
            dotsList.add(imageView);
            ll_dots.addView(imageView, layoutParams);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, mirroring the register call in onCreate.
        EventBusManager.unregister(this);
        super.onDestroy();
        // Only releases the reference; no method on the manager is called here.
        if (navDownloadManager != null) {
            navDownloadManager = null;
        }
    }

    @Override
    public void onStart() {
        // Runs on every start, so a car changed in MyCarActivity shows up when the user returns.
        showCurrentCarNumber();
        super.onStart();

    }

    /**
     * Reads the current car number and VIN8 and shows them in the title bar. It returns early when
     * the activity is finishing or no user is logged in. The update is posted to rootView, so it
     * runs on the UI thread after pending layout work, and it is skipped entirely if the view was
     * never created.
     */
    private void showCurrentCarNumber() {
        // Dereferences getActivity() without a null check, so callers must ensure the fragment is
        // attached; onEvent checks this before calling.
        if (getActivity().isFinishing()) {
            return;
        }
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        } else {
            currentCarNumber = UserInfoManager.getCurrentCarNumber();
            final String vin8 = UserInfoManager.getCurrentVin8();
            if (rootView != null) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        //设置车牌号
                        if (TextUtils.isEmpty(currentCarNumber) && TextUtils.isEmpty(vin8)) {
                            // When both values are empty, the placeholder label is stored in
                            // currentCarNumber and then shown through carNumOrVin8. It stays in
                            // the field until the next call reads the car number again.
                            currentCarNumber = "设置车辆";
                        }
                        titleBar.showRightTextWithArrow(CarNumAndVin8Util.carNumOrVin8(currentCarNumber, vin8), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengUtils.onEvent(getActivity(), "shouye_11", "点击【车牌号】");
                                startActivity(new Intent(getContext(), MyCarActivity.class));
                            }
                        });
                    }
                });
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops auto-rolling while the fragment is hidden by a show/hide transaction and resumes
        // it when the fragment is shown again.
        if (hidden) {
            vp_banner.stopRoll();
        } else {
            vp_banner.startRoll();
        }
    }

    /**
     * Delivered on the main thread because the handler updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangedEvent e) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LogUtil.d(TAG, "收到事件: 用户信息发生改变");
        showCurrentCarNumber();
    }

    //当应用下载时，提示：
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StartLoadAppEvent e) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Shown whenever a StartLoadAppEvent arrives while the activity is alive, telling the user
        // that the navigation module is downloading in the background.
        new CustomDialog(getContext(), "货运导航模块正在后台下载中，请稍后！", "我知道了", null).showDialog();
    }

    @Override
    public void onClick(View v) {
        // The shortcut panels are told apart by id, so these cases must match the ids bound in
        // initView.
        switch (v.getId()) {
            case R.id.rl_home_yd:
                UmengUtils.onEvent(getActivity(),"yundan","运单按钮");
                startActivity(new Intent(getContext(), WayBillActivity.class));
                break;
            case R.id.rl_steward:
                ((MainActivity)getActivity()).startLoc();
                Intent intent = new Intent(getContext(), StewardActivity.class);
                intent.putExtra("text", "运管家");
                startActivity(intent);
                break;
            case R.id.rl_recommend:
                UmengUtils.onEvent(getActivity(),"xinwe","1级_新闻资讯");
                Intent intent1 = new Intent(getContext(), RecommendActivity.class);
                intent1.putExtra("text", "新闻资讯");
                startActivity(intent1);
                break;
            case R.id.rl_lawyer:
                UmengUtils.onEvent(getActivity(),"lvshi","车主律师");
                Intent intent2 = new Intent(getContext(), LawyerActivity.class);
                intent2.putExtra("text", "车主律师");
                startActivity(intent2);
                break;
        }
    }


    /**
     * Binds each grid entry's text, icon and red-dot visibility from homeGridItemBeanList and
     * forwards taps to the fragment's listener.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
        private boolean isItemShowOver = false;
        private boolean delayEnterAnimation = true;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_home_grid, viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            if (mOnItemClickLitener != null) {
                // The tap handler is attached on every bind, but only if a listener is already
                // set; setGridView sets the listener right after attaching the adapter.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at tap time rather than at bind time, so a
                        // recycled holder reports its current slot. A red dot is cleared and all
                        // items are rebound before the tap is dispatched.
                        int pos = holder.getLayoutPosition();
                        if (homeGridItemBeanList.get(pos).isShowRedPoint()) {
                            homeGridItemBeanList.get(pos).setShowRedPoint(false);
                            notifyDataSetChanged();
                        }
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });
            }
            holder.tv_item.setText(homeGridItemBeanList.get(position).getText());
            holder.iv_item.setImageResource(homeGridItemBeanList.get(position).getImgId());
            if (homeGridItemBeanList.get(position).isShowRedPoint()) {
                holder.iv_point.setVisibility(View.VISIBLE);
            } else {
                holder.iv_point.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the list is null, so an empty grid is safe before initData runs.
            return homeGridItemBeanList != null ? homeGridItemBeanList.size() : 0;
        }

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_item, iv_point;
            TextView tv_item;

            public MyViewHolder(View view) {
                super(view);
                iv_item = (ImageView) view.findViewById(R.id.iv_item);
                tv_item = (TextView) view.findViewById(R.id.tv_item);
                iv_point = (ImageView) view.findViewById(R.id.iv_point);
            }
        }
    }


    /**
     * Carries a grid tap from the adapter to the fragment, with the tapped item view and its
     * layout position.
     */
    private interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
