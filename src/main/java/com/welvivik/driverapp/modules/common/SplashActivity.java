/*
 * Runs the launch screen. onCreate goes full screen, reads an optional loginName extra and checks
 * the storage permission, asking again until it is granted or the user leaves. Once it is granted,
 * initApp waits one second and then opens the welcome page, the main screen, or the login path.
 * When loginName is set, the login path sends a login-free request, saves the returned user,
 * fetches user info and then opens the main screen or WanShanInfoActivity. mHandler is shared by
 * the delayed routing and the permission dialog, and onDestroy clears it.
 */
package com.welvivik.driverapp.modules.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.common.logic.UserInfoWebRequest;
import com.welvivik.driverapp.modules.user.WanShanInfoActivity;
import com.welvivik.driverapp.modules.welcomePage.WelcomePageActivity;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.SingleActivity;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.foundation.utils.LocalStorage;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends SingleActivity {
    private static final String TAG = "SplashActivity";

    /**
     * This is the request code for both permission requests. onRequestPermissionsResult only
     * reacts to this value.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 111;

    /**
     * The handler is created in onCreate and set to null in onDestroy. alertNoPermission checks
     * for null, so a call after destroy shows nothing.
     */
    private Handler mHandler;
    private boolean isFirstInstallation = false;
    private ProgressDialogIndicator dialog;
    /**
     * This comes from the launching intent's "loginName" extra. When it is non-empty, goPage_Login
     * runs loginFree instead of opening the login screen.
     */
    private String loginName;//免登录使用的登录账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏，隐藏状态栏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // LOW_PROFILE dims the system bars on top of the fullscreen flag.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(params);

        setContentView(R.layout.splash_view);
        mHandler = new Handler();
        Intent intent = getIntent();
        if (intent != null) {
            loginName = intent.getStringExtra("loginName");
        }
        checkMyAppPermission();
    }

    private void checkMyAppPermission() {
        // Only the storage permission decides the path. When it is missing, all four permissions
        // are asked for in one request. When it is already granted, the other three are not
        // requested here.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // This is true when the user denied the permission before without choosing not to be
            // asked again. In that case the explanation dialog is shown instead of the system
            // prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                alertNoPermission();
            } else {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE
                        },
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        } else {
            initApp();
        }
    }

    private void alertNoPermission() {
        if (mHandler == null) {
            return;
        }
        // Building the dialog inside a posted Runnable runs it on the main thread, after the
        // current callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("无法获得应用所需的权限，请重新检查权限后继续")
                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A retry asks for storage alone. The result comes back to
                                // onRequestPermissionsResult with the same code, which can show
                                // this dialog again.
                                ActivityCompat.requestPermissions(
                                        getActivity(),
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        MY_PERMISSIONS_REQUEST_STORAGE);
                            }
                        })
                        .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    private void initApp() {
        // The car sync starts right away, before the one-second delay, and only for an
        // authenticated user.
        if (UserInfoManager.isUserAuthenticated()) {
            CarManager.synchroMyCar();
        }
        onInitFirstView();
    }

    public void onInitFirstView() {
        // The one-second delay keeps the splash visible. onDestroy removes this Runnable, so no
        // routing happens after the activity is gone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstInstallation = new LocalStorage(getApplicationContext()).getBoolean("isFirstInstallation");
                // The welcome page opens when the stored flag is false or the app version has been
                // updated. For example, with sysCode 5 and localCode 4 it opens even if the flag
                // is true.
                if (!isFirstInstallation || isUpdateVersionCode()) {
                    startActivity(new Intent(getContext(), WelcomePageActivity.class).putExtra("isTitileBar", false));
                    finish();
                } else {
                    if (UserInfoManager.isUserAuthenticated()) {
                        goPage_MainActivity();
                        finish();
                    } else {
                        // Here the activity is not finished, because on the loginName path it
                        // stays open until the login-free flow opens the next screen.
                        goPage_Login();
                    }
                }
            }
        }, 1000);
    }

    /**
     * This is true only when the system version code is strictly greater than the local one. Equal
     * codes give false.
     */
    private boolean isUpdateVersionCode() {
        int sysCode = MyAppliation.getApplication().getSysVersionCode();
        int localCode = MyAppliation.getApplication().getLocalVersionCode();
        return sysCode > localCode;
    }


    private void goPage_MainActivity() {
        Intent intent = ActivityDispatcher.getIntent_MainActivity(getContext());
        // These two extras are set only on this route. onLoginSuccess starts the main screen
        // without them.
        intent.putExtra("IS_FIRST", true);
        intent.putExtra("IS_FROM_SPLASH_MAIN", true);

        // notify_intent is copied from the launching intent only when its extras hold that key.
        // The main screen then receives the same parcelable.
        if (getIntent() != null && getIntent().getExtras() != null) {
            //如果Bundle里面含有notify_intent
            if (getIntent().getExtras().containsKey("notify_intent")) {
                Parcelable mIntent = getIntent().getParcelableExtra("notify_intent");
                intent.putExtra("notify_intent", mIntent);
            }
        }

        startActivity(intent);
        // Zero for both animations starts the main screen without a transition.
        overridePendingTransition(0, 0);
    }

    private void goPage_Login() {
        if (!TextUtils.isEmpty(loginName)) {
            //展示登录流程
            loginFree();
        } else {
            Intent intent = ActivityDispatcher.getIntent_LoginOnLogout(getContext());
            intent.putExtra("IS_FROM_SPLASH_LOGIN", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取设备IMEI值
     */
    public String getIMEI() {
        // getDeviceId throws SecurityException when phone-state access was not granted. The
        // exception is caught, so imei stays null and that null is what gets returned.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {//未授予读取手机状态权限时不带设备号
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 用于免登录
     */
    private void loginFree() {
        boolean isNetConnected = NetUtils.isConnected(getActivity());
        // Without a connection, only an alert is shown and no request is sent. The activity stays
        // on the splash screen.
        if (!isNetConnected) {
            alert("当前无网络连接");
        } else {
            JsonBodyBuilder jsonBuilder = new JsonBodyBuilder();
            jsonBuilder.put("loginName", loginName)
                    .put("product", "hongyan")
                    .put("deviceType", "1")
                    .put("deviceId", getIMEI())
                    .put("appType", "driver_mobile");
            String json = jsonBuilder.build();
            String url = URLs.USER_LOGIN_FREE;
            Log.i(TAG, url);
            RequestBuilder.with(getContext())
                    .URL(url)
                    .body(json)
                    .progress(dialog)
                    .onSuccess(new CommonCallback<UserInfo>(UserInfo.class) {
                        @Override
                        public void onSuccess(UserInfo userInfo, CommonMessage responseMessage, String allResponseString) {
                            // The result is ignored once the fragment has no activity.
                            if (getActivity() != null) {
                                // A response parsed as success can still carry no user. In that
                                // case the server's message is shown and navigation stops here.
                                if (userInfo == null) {
                                    alert("登录失败," + responseMessage.message);
                                } else {
                                    LogUtil.i(TAG, "login success");
                                    // The user is saved before downloadUserInfo runs, so the saved
                                    // user is already in place when the user-info request is made.
                                    UserInfoManager.saveCurrentUser(userInfo);
                                    //友盟统计，用户登录注册统计
                                    MobclickAgent.onProfileSignIn(userInfo.getUserId());
                                    downloadUserInfo();
                                }
                            }
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception e, CommonMessage responseMessage, String allResponseString) {
                            // Without an activity, the callback returns true at once and shows
                            // nothing.
                            if (getActivity() == null) return true;
                            LogUtil.i(TAG, "错误消息" + allResponseString);
                            // runOnUiThread makes the alert run on the main thread, whichever
                            // thread calls onFailure.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alert("登陆失败");
                                }
                            });
                            // Apart from the alert, the result is whatever the base callback
                            // returns.
                            return super.onFailure(httpCode, e, responseMessage, allResponseString);
                        }
                    }).excute();
        }
    }

    private void downloadUserInfo() {
        UserInfoWebRequest.getUserInfoFromWeb(getContext(),
                new UserInfoWebRequest.OnGetUserInfoCallback() {
                    @Override
                    public void onSuccess(UserBean userBean) {
                        LogUtil.d(TAG, "更新用户信息成功");
                        String accredState = userBean.getAccredState();
                        // Only an accredState of "1" opens WanShanInfoActivity. Every other value,
                        // including null, goes to the main screen through onLoginSuccess.
                        if (accredState!=null) {
                            if("1".equals(accredState)) {
                                Intent intent = new Intent(getContext(), WanShanInfoActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }else if("2".equals(accredState)){
                                onLoginSuccess();
                            }else{
                                onLoginSuccess();
                            }
                        } else {
                            onLoginSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String err) {
                        // A failed user-info request still opens the main screen and finishes this
                        // activity, and only then is the error shown.
                        onLoginSuccess();
                        alert(err);
                    }
                });

    }

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        // This route starts the main screen without the IS_FIRST, splash or notify_intent extras
        // that goPage_MainActivity adds.
        Intent intent = ActivityDispatcher.getIntent_MainActivity(getContext());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks drops the pending routing Runnable and any dialog post that has
        // not run yet. Setting the handler to null makes alertNoPermission return early.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // Only the first result is checked, and storage is first in both request arrays.
                // An empty array, which happens when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initApp();
                } else {
                    // A denial leads back to the dialog, so the app moves past this screen only
                    // once storage is granted, unless the user chooses to leave.
                    alertNoPermission();
                }
            }
        }
    }

    private void hideNavigation() {
        //隐藏导航栏
        FrameLayout mContentView = (FrameLayout) getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // HIDE_NAVIGATION is set on the content view, which hides the navigation bar.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

}
