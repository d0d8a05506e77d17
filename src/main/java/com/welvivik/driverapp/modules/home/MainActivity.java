package com.welvivik.driverapp.modules.home;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.framework.push.PushContext;
import com.welvivik.driverapp.modules.cars.events.CarNumberChangedEvent;
import com.welvivik.driverapp.modules.cars.events.SetCurrentCarEvent;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.event.DefalutHttpExceptionAlert;
import com.welvivik.driverapp.modules.common.event.HelpBandbookEvent;
import com.welvivik.driverapp.modules.common.event.ReloadMessageEvent;
import com.welvivik.driverapp.modules.common.event.UnreadMessageEvent;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.common.logic.UserInfoWebRequest;
import com.welvivik.driverapp.modules.home.entity.QueryTaskNumAndScoreTotalEvent;
import com.welvivik.driverapp.modules.home.fragment.HomeFragment;
import com.welvivik.driverapp.modules.home.fragment.MessageFragment_h5;
import com.welvivik.driverapp.modules.home.fragment.MineFragment;
import com.welvivik.driverapp.modules.steward.PutLocWebRequest;
import com.welvivik.driverapp.modules.user.WanShanInfoActivity;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.TabButton;
import com.welvivik.driverapp.widget.highLighter.Lighter;
import com.welvivik.driverapp.widget.highLighter.interfaces.OnTipLayoutClickListener;
import com.welvivik.driverapp.widget.highLighter.parameter.LighterParameter;
import com.welvivik.driverapp.widget.highLighter.shape.OvalShape;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.location.ZhLocationCallback;
import com.welvivik.location.ZhLocationUtils;
import com.welvivik.location.bean.ZhLocationBean;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.RequestBuilder;
import com.example.updatelibrary.AppInfo;
import com.example.updatelibrary.DeleteOrStopLoadEvent;
import com.example.updatelibrary.FileBreakpointLoadManager;
import com.example.updatelibrary.UpdateDialogActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the three bottom tabs. buttonList and fragmentList share indexes 0–2 (home, message,
 * mine), and each button's tag is that index.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, IMainView {
    private static final String TAG = "MainActivity";

    private List<TabButton> buttonList = new ArrayList<>();
    private static final int PAGE_HOME = 0;
    private static final int PAGE_MESSAGE = 1;
    private static final int PAGE_MINE = 2;
    private BaseFragment currentFragment;
    private List<BaseFragment> fragmentList = new ArrayList<>();

    private boolean isGuided;
    private boolean isClickedHelpBandBook;
    private LocalCache localCache;
    private FileBreakpointLoadManager fileBreakpointLoadManager;
    private long badgeNum;
    private PushContext pushContext;
    private int taskNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBusManager.register(this);

        localCache = new LocalCache(MyAppliation.getApplication());
        isClickedHelpBandBook = localCache.getBoolean("help_handbook", false);
        isGuided = localCache.getBoolean("home_high_lighter_guide", false);
        initView();
        initEvent();

        checkAppUpdate();
        pushContext = PushContext.getInstance();
        pushContext.onInit(this);

        // A notification tap can forward its own PendingIntent in the "notify_intent" extra. It is
        // fired once here, after push setup.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_intent")) {
            try {
                PendingIntent pendingIntent = (PendingIntent) getIntent().getParcelableExtra("notify_intent");
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        StatusBarUtil.setLightStatusBar(this, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "tab" extra must be a numeric string from 0 to 2, because it indexes fragmentList
        // directly. If that tab is already shown, a reload event is posted instead of switching.
        if (intent.getExtras() != null && intent.getExtras().containsKey("tab")) {
            int tab = Integer.valueOf(intent.getStringExtra("tab"));
            if (currentFragment != fragmentList.get(Integer.valueOf(intent.getStringExtra("tab")))) {
                select(tab);
                showTabFragment(fragmentList.get(tab));
            } else {
                EventBusManager.post(new ReloadMessageEvent());
            }
        }
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart, so the car cache is checked before the fragments get their
        // own onStart.
        CarManager.checkCache();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopLocation runs even if startLoc never did, so an instance is created here when none
        // exists.
        if (mZhLocationUtils == null)
            mZhLocationUtils = new ZhLocationUtils();
        mZhLocationUtils.stopLocation();

        if (fileBreakpointLoadManager != null)
            fileBreakpointLoadManager.recycle();

        EventBusManager.unregister(this);

        if (pushContext != null)
            pushContext.clearup(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadUserInfo();
        queryTaskNumAndScoreTotal();
        // getCurrentTab counts from 1, so 2 means the message tab (index 1 in buttonList).
        if (getCurrentTab() != TAB_MESSAGEFRAGMENT) //在消息列表界面不查询未读消息
            queryUnreadMessageCount();
    }

    private void downloadUserInfo() {
        UserInfoWebRequest.getUserInfoFromWeb(getActivity(), new UserInfoWebRequest.OnGetUserInfoCallback() {
            @Override
            public void onSuccess(UserBean userBean) {
                LogUtil.d(TAG, "更新用户信息成功");

                String accredState = userBean.getAccredState();
                if (accredState != null) {
                    // An accredState of "1" sends the user to WanShanInfoActivity and closes this
                    // screen. Any other value, or null, leaves the user here.
                    if ("1".equals(accredState)) {
                        Intent intent = new Intent(MainActivity.this, WanShanInfoActivity.class);
                        startActivity(intent);
                        finish();
                    } else if ("2".equals(accredState)) {

                    }
                }
            }

            @Override
            public void onFailure(String err) {
                alert(err);
            }
        });
    }

    private void queryTaskNumAndScoreTotal() {
        // Skipped when no user is logged in. The token and userId are sent as query parameters.
        if (UserInfoManager.getCurrentUserBaseInfo() != null)
            RequestBuilder.with(getContext())
                    .URL(String.format("%s?token=%s&userId=%s&distId=1", URLs.JIFEN_QUERYSCORE,
                            UserInfoManager.getCurrentUserBaseInfo().getToken(), UserInfoManager.getCurrentUserBaseInfo().getUserId()))
                    .useGetMethod()
                    .onSuccess(new CommonCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(messsageBodyObject);
                                taskNum = jsonObject.getInt("taskNum");
                                int scoreTotal = jsonObject.getInt("scoreTotal");
                                // Posted sticky so that subscribers registering later still get
                                // the latest totals. taskNum is kept in a field because the Mine
                                // red point depends on it.
                                EventBusManager.postSticky(new QueryTaskNumAndScoreTotalEvent(taskNum, scoreTotal));
                                setMineTabRedPoint();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                            return true;
                        }
                    }).excute();
    }

    /**
     * Shows the Mine tab red point while any task is pending or the help handbook has not been
     * opened. For example, taskNum 0 with the handbook opened hides it.
     */
    public void setMineTabRedPoint() {
        if (taskNum > 0 || !isClickedHelpBandBook) {
            buttonList.get(PAGE_MINE).showRedPoint(true);
        } else {
            buttonList.get(PAGE_MINE).showRedPoint(false);
        }
    }

    @Override
    public int getCurrentTab() {
        // Numbers differ from the PAGE_ constants: home 1, message 2, mine 3, and 0 when nothing
        // is shown yet.
        return currentFragment instanceof HomeFragment ? TAB_HOMEFRAGMENT :
                (currentFragment instanceof MessageFragment_h5 ? TAB_MESSAGEFRAGMENT : (currentFragment instanceof MineFragment ? TAB_MINEFRAGMENT : 0));
    }

    private ZhLocationUtils mZhLocationUtils;

    public void startLoc() {
        if (mZhLocationUtils == null)
            mZhLocationUtils = new ZhLocationUtils();

        Notification.Builder builder = new Notification.Builder(this);
        Intent nfIntent = new Intent(this, MainActivity.class);
        // Tapping the location notification reopens MainActivity (request code 0).
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)) // 设置PendingIntent
                .setContentTitle("重卡汇司机版后台定位") // 设置下拉列表里的标题
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText("正在后台定位") // 设置上下文内容
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;

        // Requests a fix every 30 * 1000 = 30000 ms. Each success uploads latitude then longitude,
        // which is the reverse of the log order.
        mZhLocationUtils.startLocation(this, 30 * 1000, notification, new ZhLocationCallback() {
            @Override
            public void onSuccess(ZhLocationBean zhLocationBean) {
                LogUtil.d(TAG, "定位成功>>>lon:" + zhLocationBean.lon + ",lat:" + zhLocationBean.lat);
                putLoc(String.valueOf(zhLocationBean.lat), String.valueOf(zhLocationBean.lon));
            }

            @Override
            public void onFailure() {
                LogUtil.d(TAG, "定位失败");
            }
        });
    }

    private void putLoc(String lat, String lon) {
        LogUtil.d(TAG, "currentThread:" + Thread.currentThread().getName() + ">>>开始上传坐标<<<");
        // Expects current user base info to be present when a fix arrives.
        PutLocWebRequest.putLoc(this, lat, lon, UserInfoManager.getCurrentUserBaseInfo().getUserId(), new CommonCallback<String>() {
            @Override
            public void onSuccess(String messageBodyObject, CommonMessage commonMessage, String allResponseString) {
                LogUtil.d(TAG, "currentThread(201表示上传成功):" + Thread.currentThread().getName() + ">>>" + allResponseString + "<<<");
            }

            @Override
            public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                LogUtil.d(TAG, "currentThread(201表示上传失败):" + Thread.currentThread().getName() + ">>>" + allResponseString + "<<<");
                return true;
            }
        });
    }

    private void queryUnreadMessageCount() {
        if (UserInfoManager.getCurrentUserBaseInfo() != null)
            RequestBuilder.with(getContext())
                    .URL(URLs.MESSAGE_GET_UNREADMESSAGECOUNT)
                    .para("appType", "2")
                    .onSuccess(new CommonCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(messsageBodyObject);
                                int unReadCount = jsonObject.getInt("totalCount");
                                LogUtil.i(TAG, "totalCount : " + unReadCount);
                                // A totalCount of 0 or less clears the message tab red point; any
                                // positive count shows it.
                                if (unReadCount > 0) {
                                    buttonList.get(PAGE_MESSAGE).showRedPoint(true);
                                } else {
                                    buttonList.get(PAGE_MESSAGE).showRedPoint(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                            return true;
                        }
                    }).excute();
    }

    public void select(int num) {
        // Clears every tab before selecting one, so exactly one stays selected. num must be 0–2.
        for (TabButton buttonItem : buttonList)
            buttonItem.setSelect(false);
        buttonList.get(num).setSelect(true);
    }

    private void initView() {
        // Add order must match fragmentList, since a tab's index selects both its button and its
        // fragment.
        buttonList.add((TabButton) findViewById(R.id.tab_home));
        buttonList.add((TabButton) findViewById(R.id.tab_msg));
        buttonList.add((TabButton) findViewById(R.id.tab_user));

        fragmentList.add(new HomeFragment());
        fragmentList.add(new MessageFragment_h5());
        fragmentList.add(new MineFragment());
        // After a recreation the fragments the manager restored take their tabs' places, and the
        // one left visible counts as shown, so no second set is added on top of them.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).getClass() == restored.getClass()) {
                    fragmentList.set(i, (BaseFragment) restored);
                    if (!restored.isHidden()) {
                        currentFragment = (BaseFragment) restored;
                    }
                }
            }
        }

        buttonList.get(PAGE_HOME).setSelect(true);
        showTabFragment(fragmentList.get(PAGE_HOME));
        // The guide appears only until the "home_high_lighter_guide" flag is stored.
        if (!isGuided) {
            showGuide();
        }
    }

    private void initEvent() {
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setOnClickListener(this);
            // onClick reads this tag back as the index into fragmentList.
            buttonList.get(i).setTag(i);
        }
    }

    /**
     * 高亮指针第一次登录后显示
     */
    private void showGuide() {
        // The flag is stored before the guide shows, so it never appears twice, even if it is left
        // without pressing next.
        localCache.putBoolean("home_high_lighter_guide", true);
        final Lighter lighter = Lighter.with(getActivity());
        // 0xB3000000 is black at alpha 0xB3 (179/255, about 70%).
        lighter.setBackgroundColor(0xB3000000)
                .setAutoNext(false)
                .setOnTipLayoutOnClick(new OnTipLayoutClickListener() {
                    @Override
                    public void onClick(int id) {
                        // Pressing next closes the overlay and moves to the Mine tab, which the
                        // guide highlights.
                        if (id == R.id.tv_next) {
                            lighter.dismiss();
                            select(PAGE_MINE);
                            showTabFragment(fragmentList.get(PAGE_MINE));
                        }
                    }
                })
                .addHighlight(new LighterParameter.Builder()
                        .setHighlightedView(findViewById(R.id.tab_user))
                        .setTipLayoutId(R.layout.layout_tip_home)
                        .setTipLayoutOnClickIds(new int[]{R.id.tv_next})
                        .setTipViewRelativeDirection(LighterParameter.TOP)
                        .setLighterShape(new OvalShape())
                        .build()
                )
                .show();
    }

    private void checkAppUpdate() {
        // The version check runs only when IS_FROM_SPLASH_MAIN is true. The manager is still
        // created every time, so onDestroy always has something to recycle.
        boolean isNeedChecked = false;
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("IS_FROM_SPLASH_MAIN")
                && getIntent().getExtras().getBoolean("IS_FROM_SPLASH_MAIN", false))
            isNeedChecked = true;
        fileBreakpointLoadManager = new FileBreakpointLoadManager(this,
                        "http://upgrade.example:5247/v1/app_version_update",
                        getPackageName(), 10150);

        if (isNeedChecked) {
            fileBreakpointLoadManager.checkAppVersion(new FileBreakpointLoadManager.OnCheckAppVersionLinstener() {
                @Override
                public void prepareUpdate(AppInfo appInfo) {
                    // AppInfo is both posted sticky and passed as an extra to the dialog.
                    EventBusManager.postSticky(appInfo);
                    startActivity(new Intent(MainActivity.this, UpdateDialogActivity.class)
                            .putExtra("appInfo", appInfo)
                    );
                }

                @Override
                public void noNewVersions() {

                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void showTabFragment(BaseFragment toFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // indexOf(null) is -1, so the null check keeps the first show from animating. Moving to a
        // higher index, such as 0 to 2, slides in from the right; moving lower sets only enter and
        // exit animations.
        if (fragmentList.indexOf(toFragment) > fragmentList.indexOf(currentFragment) && currentFragment != null) {
            fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
        } else if (fragmentList.indexOf(toFragment) < fragmentList.indexOf(currentFragment) && currentFragment != null) {
            fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        }

        // Fragments are added once, then hidden and shown, so each tab keeps its state rather than
        // being recreated.
        if (currentFragment == null) {
            fragmentTransaction.add(R.id.fragment_content, toFragment);
        } else if (!toFragment.isAdded()) {
            fragmentTransaction
                    .hide(currentFragment)
                    .add(R.id.fragment_content, toFragment);
        } else {
            fragmentTransaction.hide(currentFragment).show(toFragment);
        }
        // Updated before commit so that getCurrentTab sees the new tab right away.
        currentFragment = toFragment;
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the message (1) and mine (2) tabs log an analytics event.
        int number = (int) v.getTag();
        if (number == PAGE_MESSAGE) {
            UmengUtils.onEvent(getActivity(), "xiaoxi", "1级_消息");
        } else if (number == PAGE_MINE) {
            UmengUtils.onEvent(getActivity(), "wode", "1级_我的");
        }
        select(number);
        showTabFragment(fragmentList.get(number));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DefalutHttpExceptionAlert defalutHttpExceptionAlert) {
        // Events may arrive while the activity is finishing, and no alert is shown then.
        if (!isFinishing() && defalutHttpExceptionAlert != null) {
            alert(defalutHttpExceptionAlert.getErrorMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HelpBandbookEvent helpBandbookEvent) {
        if (!isFinishing()) {
            if (helpBandbookEvent.isClickedHelpBandbook == true) {
                isClickedHelpBandBook = true;
                setMineTabRedPoint();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCarNumberChanged(CarNumberChangedEvent carNumberChangedEvent) {
        if (!isFinishing() && carNumberChangedEvent != null) {
            // Only flags 1 and 2 refresh user info, and only for the car currently in use.
            if (carNumberChangedEvent.getFlag() == 1 || carNumberChangedEvent.getFlag() == 2) {
                boolean isCurrent = CarManager.isCurrentCarFromCache(carNumberChangedEvent.getCarId());
                if (isCurrent) {
                    LogUtil.d(TAG, "收到当前车辆的车牌号发生改变事件");
                    //当前登录车辆车牌号碰到修改变动，刷新下
                    downloadUserInfo();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetCurrentCarEvent setCurrentCarEvent) {
        if (!isFinishing()) {
            LogUtil.d(TAG, "收到事件： 当前车辆被改变");
            downloadUserInfo();
        }
    }

    private long mExitTime = 0;
    private final int mInterval = 1000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Two back presses within 1000 ms exit. A press at t shows the hint; a second at t+800
            // exits; one at t+1200 only shows the hint again.
            if (((System.currentTimeMillis() - mExitTime) > mInterval)) {
                alert("再按一次退出程序");
                mExitTime = (System.currentTimeMillis());
            } else {
                // Exit order: stop the update download, cancel all notifications, then close the
                // tasks.
                EventBusManager.post(new DeleteOrStopLoadEvent("stopDownload"));//结束下载
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();

                // getAppTasks needs API 21, so older devices only finish this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityManager activityManager = (ActivityManager) getApplicationContext()
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
                    for (ActivityManager.AppTask appTask : appTaskList) {
                        appTask.finishAndRemoveTask();
                    }
                } else {
                    finish();
                }
                // The process is killed 150 ms later, after the tasks have started closing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 150);
            }
            // The back key is consumed in both cases. Other keys return false without reaching
            // super.
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnreadMessageEvent unreadMessageEvent) {
        if (!isFinishing()) {
            LogUtil.i(TAG, "UnreadMessageEvent");
            // Either hides the message red point at once or asks the server again.
            if (unreadMessageEvent.isHiddenPoint()) {
                buttonList.get(PAGE_MESSAGE).showRedPoint(false);
            } else {
                queryUnreadMessageCount();
            }
        }
    }
}
