/*
 * Phone-and-password login screen with an image captcha that appears only when needed. login()
 * checks the input in a fixed order and posts a JSON body to the login URL. On success it saves
 * the user, signs in to analytics and fetches the user detail, which decides whether to open the
 * info-completion page or the main activity. On failure it reads the JSON error. Result code 508
 * sends a message to MyHandler, which shows the captcha row and sets needYzm, so every later
 * attempt requires and sends a captcha. Captcha images load through Picasso with no memory cache,
 * and can also arrive as a GetCaptchaEvent on the event bus. The fragment registers for that event
 * in onCreate and unregisters in onDestroy.
 */
package com.welvivik.driverapp.modules.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MatchPoneNumber;
import com.welvivik.driverapp.framework.base.Matchs;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.ActivityDispatcher;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.common.logic.UserInfoWebRequest;
import com.welvivik.driverapp.modules.user.beans.GetCaptchaEvent;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.driverapp.utils.TestUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AccountFragment extends BaseFragment {
    private static final String TAG = "AccountFragment";
    private EditText etAccount;
    private EditText etPWD;
    private Button btLogin;

    private TextView tvForget;
    View.OnClickListener OnForgetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ForgetPWDActivity.class);
            startActivity(intent);
        }
    };

    private ImageView ivPWD;
    /**
     * Tracks whether the password shows as plain text. It starts false, so the first tap reveals
     * the password and the icon switches to the open eye.
     */
    private boolean isViewPWD = false;
    View.OnClickListener OnPWDStateChangeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isViewPWD) {
                isViewPWD = true;
                etPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Moves the cursor back to the end of the text after the transformation is
                // swapped.
                etPWD.setSelection(etPWD.getText().toString().length());

                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_openeye);
                ivPWD.setImageBitmap(icon);

            } else {
                etPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isViewPWD = false;
                etPWD.setSelection(etPWD.getText().toString().length());

                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_closeeye);
                ivPWD.setImageBitmap(icon);
            }
        }
    };

    private LinearLayout llLaw;

    private ImageView ivYzm;

    /**
     * Tapping the captcha image loads a new one. It does nothing unless the account field holds
     * exactly 11 characters that pass Matchs.isPhoneNumber. It also clears the old captcha entry.
     * NO_CACHE makes Picasso skip its memory cache, so a new image is fetched even though the URL
     * is the same as before.
     */
    View.OnClickListener OnGetYzmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mobile = etAccount.getText().toString();
            if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
                return;
            }
            etYzm.setText("");
            if (!TextUtils.isEmpty(mobile) ) {
                if (Matchs.isPhoneNumber(mobile)) {
                    // The image is keyed by the typed mobile number with type=login and
                    // product=hongyan. The error path in login() builds the same URL.
                    String imageurl = URLs.USER_GET_PICTURE_YZM + "?identifier=" + mobile + "&type=login&product=hongyan";
                    Picasso.with(getActivity())
                            .load(imageurl)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(ivYzm);
                }
            }
        }
    };

    private EditText etYzm;

    private ProgressDialogIndicator dialog;

    private RelativeLayout rlYzm;
    /**
     * Starts false and is set true only by MyHandler after a 508 error. Nothing in this class sets
     * it back to false, so once the captcha is required it stays required for this fragment
     * instance.
     */
    private boolean needYzm = false;
    View.OnClickListener OnLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengUtils.onEvent(getActivity(),"denglu_3","点击密码账号登录-【登录】");
            login();
        }
    };

    private View rootView;

    /**
     * Carries the 508 reaction onto the handler's thread. getInnerObject can return null, and when
     * it does the message is dropped without touching any views.
     */
    private static class MyHandler extends SafeHandler<AccountFragment> {

        public MyHandler(AccountFragment innerObject) {
            super(innerObject);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountFragment fragment = getInnerObject();
            if (fragment != null) {
                //第一次输入错误违规时需要显示验证码
                fragment.rlYzm.setVisibility(View.VISIBLE);
                fragment.needYzm = true;
                // Calls the base handling only after the captcha state has been updated.
                super.handleMessage(msg);
            }
        }
    }

    private MyHandler mHandler;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy. The event bus can therefore
        // deliver captcha events for the whole fragment lifetime, not only while the view exists.
        EventBusManager.register(this);
        dialog = new ProgressDialogIndicator(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView. A later onCreateView reuses the same widgets,
        // listeners and handler instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_account_login, null);

            btLogin = (Button) rootView.findViewById(R.id.account_bt_login);
            btLogin.setOnClickListener(OnLoginClick);

            etAccount = (EditText) rootView.findViewById(R.id.account_et_account);
            etPWD = (EditText) rootView.findViewById(R.id.account_et_pwd);

            tvForget = (TextView) rootView.findViewById(R.id.account_tv_forget);
            tvForget.setOnClickListener(OnForgetClick);

            ivPWD = (ImageView) rootView.findViewById(R.id.account_iv_pwd);
            ivPWD.setOnClickListener(OnPWDStateChangeClick);

            ivYzm = (ImageView) rootView.findViewById(R.id.iv_yzm);
            ivYzm.setOnClickListener(OnGetYzmClick);

            etYzm = (EditText) rootView.findViewById(R.id.et_yzm);

            rlYzm = (RelativeLayout) rootView.findViewById(R.id.rl_yzm);

            // The captcha row stays hidden until the first 508 result reveals it.
            rlYzm.setVisibility(View.GONE);

            mHandler = new MyHandler(this);
            TestUtil.testLoginPage(etAccount,etPWD);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        // Releases the progress dialog that onCreate created.
        dialog.release();
    }

    /**
     * Checks run in this order: network, captcha (only once needYzm is set), empty phone, empty
     * password, password length 6 to 20, password pattern, phone format. Only the first failing
     * check shows an alert. For example, the password "abc" passes the empty check and stops at
     * the length check, so the 6-20 message appears. The request is sent only when every check
     * passes.
     */
    private void login() {
        boolean isConnected = NetUtils.isConnected(getActivity());
        if (!isConnected) {
            alert("当前无网络连接");
        } else {
            final String account = etAccount.getText().toString();
            final String pwd = etPWD.getText().toString();
            String yzm = etYzm.getText().toString();
            if (needYzm && TextUtils.isEmpty(yzm)) {
                alert("请输入图形验证码");
            } else if (TextUtils.isEmpty(account)) {
                alert("请输入手机");
            } else if (TextUtils.isEmpty(pwd)) {
                alert("请输入密码");
            } else if (pwd.length() > 20 || pwd.length() < 6) {
                alert("请输入6-20位半角字符，建议数字、字母、符号组合字");
            } else if (!Matchs.matchPassword(pwd)) {
                alert("请输入6-20位半角字符，建议数字、字母、符号组合");
            } else if (!MatchPoneNumber.isPhoneNumber(account)) {
                alert("手机格式不正确");
            } else {
                // Blocks repeated taps while the request is in flight. The success and failure
                // callbacks make the button clickable again.
                btLogin.setClickable(false);
                // May be null when the phone-state permission is not granted. The null is then put
                // in deviceId.
                String imei = getIMEI();
                LogUtil.i(TAG, "imei : " + imei);
                JsonBodyBuilder jsonBuilder = new JsonBodyBuilder()
                        .put("loginName", account)
                        .put("password", pwd)
                        .put("product", "hongyan")
                        .put("deviceType", "1")
                        .put("deviceId", imei)
                        .put("appType", "driver_mobile") ;

                String body;
                // The captcha field is added only after a 508 has switched on needYzm.
                if (needYzm) {
                    body = jsonBuilder
                            .put("captcha", yzm)
                            .build();
                } else {
                    body = jsonBuilder
                            .build();
                }
                String URL = URLs.USER_LOGIN;
                Log.i(TAG,URL);
                RequestBuilder.with(getContext())
                        .URL(URL)
                        .body(body)
                        .progress(dialog)
                        .onSuccess(new CommonCallback<UserInfo>(UserInfo.class) {
                            @Override
                            public void onSuccess(UserInfo data, CommonMessage responseMessage, String allResponseString) {
                                // If the fragment was detached while the request ran, the result
                                // is ignored and no views are touched.
                                if (getActivity() != null) {
                                    // A success response with no parsed user is handled as a login
                                    // failure and shows the server's message.
                                    if (data == null) {
                                        alert("登录失败," + responseMessage.message);
                                        btLogin.setClickable(true);
                                    } else {
                                        LogUtil.i(TAG, "login token received");
                                        UserInfoManager.saveCurrentUser(data);
                                        MobclickAgent.onProfileSignIn(data.getUserId());
                                        // Navigation happens inside downloadUserInfo's callbacks,
                                        // after the user detail comes back.
                                        downloadUserInfo();
                                        btLogin.setClickable(true);
                                    }
                                }
                            }

                            @Override
                            public boolean onFailure(int errCode, Exception error, CommonMessage responseMessage, String errMessage) {
                                // When detached it returns true without touching any views.
                                // Otherwise it posts the UI work and returns the base class
                                // result.
                                if (getActivity() == null) {
                                    return  true;
                                }else {
                                    LogUtil.i(TAG,"错误消息" + errMessage);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            btLogin.setClickable(true);
                                            try {
                                                // errMessage is expected to be JSON holding
                                                // resultCode and message. A parse error or a missing
                                                // key falls to the generic network-failure alert
                                                // below.
                                                JSONObject obj = new JSONObject(errMessage);
                                                int resultCode = obj.getInt("resultCode");
                                                // Once the captcha is in use, any failed attempt
                                                // clears the entry and loads a new image for the
                                                // submitted account.
                                                if (needYzm) {
                                                    etYzm.setText("");
                                                    String imageurl = URLs.USER_GET_PICTURE_YZM + "?identifier=" + account + "&type=login&product=hongyan";
                                                    Picasso.with(getActivity())
                                                            .load(imageurl)
                                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                            .into(ivYzm);
                                                }
                                                // 508 switches on the captcha: the handler shows the
                                                // row and sets needYzm, and a first image loads here
                                                // for the account.
                                                if (resultCode == 508) {
                                                    Message msg = Message.obtain(mHandler);
                                                    msg.sendToTarget();
                                                    etYzm.setText("");
                                                    String imageurl = URLs.USER_GET_PICTURE_YZM + "?identifier=" + account + "&type=login&product=hongyan";
                                                    Picasso.with(getActivity())
                                                            .load(imageurl)
                                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                            .into(ivYzm);
                                                }
                                                // The server's message is shown after any captcha
                                                // handling, for every parsed result code.
                                                String message = obj.getString("message");
                                                alert(message);
                                            } catch (Exception e) {
                                                e.toString();
                                                alert("当前网络连接失败");
                                            }
                                        }
                                    });
                                    return super.onFailure(errCode, error, responseMessage, errMessage);
                                }
                            }
                        })
                        .excute();
            }
        }
    }


    /**
     * Returns null when reading the device id throws a SecurityException because the permission is
     * missing. In that case the login goes ahead without a device id.
     */
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {//未授予读取手机状态权限时不带设备号
            e.printStackTrace();
        }
        return imei;
    }

    private void downloadUserInfo() {

        // Fetches the full user detail after login to pick the next screen.
        UserInfoWebRequest.getUserInfoFromWeb(getContext(), new UserInfoWebRequest.OnGetUserInfoCallback() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (getActivity() == null) {
                    return;
                }
                LogUtil.d(TAG, "更新用户信息成功");
                String accredState = userBean.getAccredState();
                if (accredState != null) {
                    // accredState "1" opens WanShanInfoActivity and closes this screen. "2", any
                    // other value, and null all go to the main activity.
                    if ("1".equals(accredState)) {
                        //去认证页面
                        Intent intent = new Intent(getContext(), WanShanInfoActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else if ("2".equals(accredState)) {
                        onLoginSuccess();
                    } else {
                        onLoginSuccess();
                    }
                } else {
                    onLoginSuccess();
                }
            }

            @Override
            public void onFailure(String err) {
                if (getActivity() == null) {
                    return;
                }
                // If fetching the detail fails, the app still goes to the main activity and then
                // shows the error text.
                onLoginSuccess();
                alert(err);
            }
        });
    }

    private boolean isJumpMain;

    /**
     * Opens the main activity through ActivityDispatcher and finishes the host activity, so back
     * does not return to the login screen.
     */
    private void onLoginSuccess() {
        Intent intent = ActivityDispatcher.getIntent_MainActivity(getContext());
        startActivity(intent);
        isJumpMain = true;
        getActivity().finish();
    }

    /**
     * MAIN thread mode delivers the captcha bitmap on the UI thread, where it replaces the image
     * in ivYzm.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCaptchaEvent(GetCaptchaEvent event) {
        Log.i(TAG, "onGetCaptchaEvent");
        ivYzm.setImageBitmap(event.getCaptcha());
    }
}
