/*
 * Registers a new user with phone number, SMS code and password. Tapping the code button first
 * asks the server whether the number is free and only then sends the code through
 * ForgetPWDActivity.sendSms. The registration request stores the returned user and posts
 * PhoneRegistSuccessEvent, then fetches the profile to choose the next screen. Both requests treat
 * resultCode 1006 the same way: show a message, post QuickLoginEvent with the phone and close.
 * This activity posts events but never registers on the bus.
 */
package com.welvivik.driverapp.modules.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.welvivik.driverapp.modules.user.beans.PhoneRegistSuccessEvent;
import com.welvivik.driverapp.modules.user.beans.QuickLoginEvent;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 注册：手机号 + 短信验证码 + 密码。注册成功即登录；手机号已注册时回到登录页的手机快捷登录。
 */
public class RegistActivity extends BaseActivity {
    /** 手机号已注册 */
    private static final int CODE_REGISTERED = 1006;

    private EditText etAccount;
    private EditText etYzm;
    private EditText etPwd;
    private TextView tvYzm;
    /**
     * Kept as a field so regist can disable it while its request runs.
     */
    private Button btRegist;
    /**
     * Set only after the phone check succeeds; onDestroy cancels it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        TextView title = (TextView) findViewById(R.id.textview_title);
        title.setText("注册");
        ImageView btBack = (ImageView) findViewById(R.id.btn_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etAccount = (EditText) findViewById(R.id.et_account);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvYzm = (TextView) findViewById(R.id.tv_yzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etAccount.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    alert("请输入手机号");
                } else if (!MatchPoneNumber.isPhoneNumber(phone)) {
                    alert("手机格式不正确");
                } else {
                    // The number is checked with the server before any code is requested.
                    checkPhone(phone);
                }
            }
        });
        btRegist = (Button) findViewById(R.id.btn_regist);
        btRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }

    /** 已注册的手机号不再获取验证码，转到手机快捷登录 */
    private void checkPhone(final String phone) {
        // GET request with product and mobile passed as query parameters.
        RequestBuilder.with(getContext())
                .URL(URLs.USER_CHECK_PHONE_NUMBER + "?product=hongyan&mobile=" + phone)
                .useGetMethod()
                .onSuccess(new CommonCallback() {
                    @Override
                    public void onSuccess(Object res, CommonMessage commonMessage, String allResponseString) {
                        // A success reply means the server did not flag the number, so the code is
                        // sent with type "regist".
                        timer = ForgetPWDActivity.sendSms(getContext(), tvYzm, phone, "regist");
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        // A 1006 resultCode in the raw body sends the user to quick login, and
                        // true is returned instead of the default handling; any other failure goes
                        // to the default.
                        if (isRegistered(allResponseString)) {
                            onPhoneRegistered(phone);
                            return true;
                        }
                        return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                })
                .excute();
    }

    /**
     * Checks the fields in order and stops at the first problem, e.g. a valid phone with an empty
     * code shows only the SMS code prompt; only when all pass is one request sent.
     */
    private void regist() {
        final String phone = etAccount.getText().toString();
        String smsCode = etYzm.getText().toString();
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            alert("请输入手机号");
        } else if (!MatchPoneNumber.isPhoneNumber(phone)) {
            alert("手机格式不正确");
        } else if (TextUtils.isEmpty(smsCode)) {
            alert("请输入短信验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            alert("请输入密码");
        } else if (!Matchs.matchPassword(pwd)) {
            alert("请输入6-20位半角字符，建议数字、字母、符号组合");
        } else {
            // deviceId comes from getIMEI and may be null; deviceType and appType are fixed values
            // for this app.
            String json = new JsonBodyBuilder()
                    .put("mobile", phone)
                    .put("smsCode", smsCode)
                    .put("password", pwd)
                    .put("product", "hongyan")
                    .put("deviceId", getIMEI())
                    .put("deviceType", "1")
                    .put("appType", "driver_mobile")
                    .build();
            // Disabled until one of the callbacks runs, so a double tap can't send two
            // registrations.
            btRegist.setClickable(false);
            RequestBuilder.with(getContext())
                    .URL(URLs.USER_REGIST)
                    .body(json)
                    .onSuccess(new CommonCallback<UserInfo>(UserInfo.class) {
                        @Override
                        public void onSuccess(UserInfo userInfo, CommonMessage commonMessage, String allResponseString) {
                            btRegist.setClickable(true);
                            // Stores the returned user as the current user and records the sign-in
                            // with the analytics library under its userId before the event is
                            // posted and the profile is fetched.
                            UserInfoManager.saveCurrentUser(userInfo);
                            MobclickAgent.onProfileSignIn(userInfo.getUserId());
                            // Tells other screens listening on the bus about the new registration;
                            // this activity doesn't receive it.
                            EventBusManager.post(new PhoneRegistSuccessEvent());
                            downloadUserInfo();
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                            btRegist.setClickable(true);
                            // The registration itself may also answer 1006; it is handled the same
                            // way as in checkPhone.
                            if (isRegistered(allResponseString)) {
                                onPhoneRegistered(phone);
                                return true;
                            }
                            return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                        }
                    })
                    .excute();
        }
    }

    /**
     * Parses the raw body and compares resultCode with 1006; a body that is not JSON, or has no
     * integer resultCode, throws and yields false, so it falls to the default handling.
     */
    private boolean isRegistered(String response) {
        try {
            return new JSONObject(response).getInt("resultCode") == CODE_REGISTERED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the message, hands the number on in QuickLoginEvent and closes this screen.
     */
    private void onPhoneRegistered(String phone) {
        alert("该手机号已注册，请直接登录");
        EventBusManager.post(new QuickLoginEvent(phone));
        finish();
    }

    /** 新用户先完善信息，其余进入主页面 */
    private void downloadUserInfo() {
        // accredState "1" opens WanShanInfoActivity and any other value the main screen; a failed
        // fetch shows the error and still opens the main screen, and both paths finish this
        // activity.
        UserInfoWebRequest.getUserInfoFromWeb(getContext(), new UserInfoWebRequest.OnGetUserInfoCallback() {
            @Override
            public void onSuccess(UserBean userBean) {
                if ("1".equals(userBean.getAccredState())) {
                    startActivity(new Intent(getContext(), WanShanInfoActivity.class));
                } else {
                    startActivity(ActivityDispatcher.getIntent_MainActivity(getContext()));
                }
                finish();
            }

            @Override
            public void onFailure(String err) {
                alert(err);
                startActivity(ActivityDispatcher.getIntent_MainActivity(getContext()));
                finish();
            }
        });
    }

    /**
     * Returns the device id, or null when the call throws SecurityException, e.g. without the
     * phone permission.
     */
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was sent; cancelling stops the countdown from updating the label after
        // the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
