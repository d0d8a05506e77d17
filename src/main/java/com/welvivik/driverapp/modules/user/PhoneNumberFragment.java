/*
 * Runs the phone-number quick-login screen. The user types a number, which loads a picture
 * captcha; the server checks that captcha, then an SMS code is requested while a background thread
 * counts down on the resend button through MyHandler. Pressing login first queries the number's
 * status to set hasUser, then posts phone, captcha, SMS code and device id. On success the user is
 * saved and hasUser picks between opening MainActivity directly and downloading user info to
 * choose the next screen. The request callbacks and the countdown thread share isRecycle,
 * isRecievingYZM, mTime and hasUser.
 */
package com.welvivik.driverapp.modules.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MatchPoneNumber;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.ServiceClauseActivity;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.common.logic.UserInfoWebRequest;
import com.welvivik.driverapp.modules.home.MainActivity;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

public class PhoneNumberFragment extends BaseFragment {

    private static final String TAG = "PhoneNumberFragment";

    /**
     * Inflated once and kept, so later onCreateView calls return the same tree with the listeners
     * already attached.
     */
    private View rootView;
    private Button btLogin;
    /**
     * Gets what=1 (tick) and what=2 (finished) from the countdown thread in getMessageYZM. It is
     * only assigned on the first onCreateView.
     */
    private Handler mHander;
    private TextView btYZM;
    /**
     * etPWD holds the SMS code rather than a password. Every validation and request reads that
     * field as the SMS code.
     */
    private EditText etAccount, etPWD, etImgYzm;
    private LinearLayout llLaw;
    private ImageView ivImgYzm;

    /**
     * 服务条款点击监听，打开服务条款页面
     */
    View.OnClickListener OnLawClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ServiceClauseActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Created in onCreate and passed as the progress indicator to the captcha-check and
     * phone-login requests. It is released in onDestroy.
     */
    private ProgressDialogIndicator dialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialogIndicator(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null check skips inflation and listener setup when the fragment's view is recreated,
        // so each listener is attached once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_phonenum_login, null);

            mHander = new MyHandler(this);


            btLogin = (Button) rootView.findViewById(R.id.phone_bt_login);
            btLogin.setOnClickListener(OnLoginClick);

            btYZM = (TextView) rootView.findViewById(R.id.phone_tv_yzm);
            btYZM.setOnClickListener(OnYZMClick);

            etAccount = (EditText) rootView.findViewById(R.id.phone_et_account);
            etAccount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The captcha loads when the text reaches exactly 11 characters. Going to 12
                    // loads nothing, and deleting back to 11 loads a new image.
                    if (s.toString().length() == 11) {
                        updateImgYZM(s.toString());
                    }
                }
            });

            etPWD = (EditText) rootView.findViewById(R.id.phone_et_pwd);

            llLaw = (LinearLayout) rootView.findViewById(R.id.phone_ll_law);
            llLaw.setOnClickListener(OnLawClick);
            ivImgYzm = (ImageView) rootView.findViewById(R.id.iv_img_yzm);
            // Tapping the image reloads the captcha, but only for an 11-character account. Any
            // other length is ignored without an alert.
            ivImgYzm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String account = etAccount.getText().toString();
                    if (TextUtils.isEmpty(account) || account.length() != 11) {
                        return;
                    }
                    updateImgYZM(account);
                }
            });
            etImgYzm = (EditText) rootView.findViewById(R.id.et_img_yzm);
        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            // The null check covers onDestroy running when onCreate did not assign the dialog.
            dialog.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    //-------------------- 业务逻辑---------------------

    /**
     * 设置焦点为密码输入框
     */
    public void setFocusPwd() {
        // Depends on onCreateView having set etPWD. Called before the view exists, it throws
        // NullPointerException.
        etPWD.requestFocus();
    }

    private boolean isJumpMain;

    /**
     * Opens AccountModifyNameActivity with the UserInfo under the extra key "userinfo". It marks
     * isJumpMain like the no-argument onLoginSuccess does.
     */
    private void onLoginSuccess(UserInfo userinfo) {

        Intent intent = new Intent(getActivity(), AccountModifyNameActivity.class);
        intent.putExtra("userinfo", userinfo);

        startActivity(intent);

        isJumpMain = true;
    }

    /**
     * 刷新 图形验证码。
     *
     * @param phone
     */
    private void updateImgYZM(String phone) {
        // The identifier, type and product in this URL are the same values checkImgYZM sends to
        // the check endpoint, so the image and its check refer to the same number.
        String url = URLs.USER_GET_PICTURE_YZM + "?identifier=" + phone + "&type=quickLogin&product=hongyan";
        // The URL is identical for repeated loads of the same phone. Without NO_CACHE, Picasso's
        // memory cache would show the old bitmap instead of downloading a new captcha.
        Picasso.with(getContext()).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivImgYzm);
    }

    /**
     * 获取短信验证码 button 监听
     */
    private View.OnClickListener OnYZMClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: empty number, then number format, then the captcha check. Only
            // the first failure's alert is shown.
            String phone = etAccount.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                alert("请输入手机号");
            } else if (!MatchPoneNumber.isPhoneNumber(phone)) {
                alert("手机格式不正确");
            } else {
                checkImgYZM();
            }
        }
    };

    /**
     * 短信验证码查询回调，将验证码填入输入框
     */
    CommonCallback<String> querySMSCodeCallback = new CommonCallback<String>() {

        @Override
        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            if (!TextUtils.isEmpty(messsageBodyObject)) {
                etPWD.setText(messsageBodyObject);
            }
        }

    };
    /**
     * Set by checkPhoneNum just before each login() call. The login success callback reads it:
     * true goes straight to MainActivity, false runs downloadUserInfo.
     */
    boolean hasUser = false;

    /**
     * An empty captcha field alerts and sends nothing. Otherwise the captcha is posted, and a
     * successful check is what starts the SMS request and countdown.
     */
    private void checkImgYZM() {
        final String account = etAccount.getText().toString();
        String code = etImgYzm.getText().toString();
        if (!TextUtils.isEmpty(code)) { //检查图片验证码
            String jsonBodyStr = new JsonBodyBuilder()
                    .put("verifyCode", code)
                    .put("identifier", account)
                    .put("type", "quickLogin")
                    .put("product", "hongyan")
                    .build();
            String reqUrl = URLs.USER_CHECK_PICTURE_YZM;
            // Stops a second tap from starting a parallel check while this one is in flight. Both
            // the success and failure paths make the button clickable again.
            btYZM.setClickable(false);
            RequestBuilder.with(getActivity()).URL(reqUrl)
                    .body(jsonBodyStr)
                    .progress(dialog)
                    .onSuccess(new CommonCallback() {
                        @Override
                        public void onSuccess(Object o, CommonMessage commonMessage, String allResponseString) {
                            LogUtil.i(TAG, "check commonMessage : " + commonMessage + " ; allResponseString : " + allResponseString);
                            btYZM.setClickable(true);
                            //验证成功，调获取短信，修改界面
                            getMessageYZM();
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, final String allResponseString) {
                            LogUtil.i(TAG, "错误消息" + allResponseString);
                            // The callback can arrive after the fragment has left its activity.
                            // Returning true then skips all UI work.
                            if (getActivity() == null) {
                                return true;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btYZM.setClickable(true);
                                    // A new captcha image is loaded after every failed check, so
                                    // the user never retypes against the rejected image.
                                    updateImgYZM(account);
                                    try {
                                        if (!TextUtils.isEmpty(allResponseString)) {
                                            JSONObject jo = new JSONObject(allResponseString);
                                            String error = jo.getString("message");
                                            // A server message containing yzm_err_tips shows the
                                            // img_yzm_err_tips text instead, and any other message
                                            // is shown as is. An empty body shows nothing. A body
                                            // that isn't JSON or lacks "message" falls to the
                                            // catch and shows the network-failure text.
                                            if (error.contains(getString(R.string.yzm_err_tips))) {
                                                alert(getString(R.string.img_yzm_err_tips));
                                            } else {
                                                alert(error);
                                            }

                                        }
                                    } catch (Exception e) {
                                        alert("当前网络连接失败");
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return true;
                        }
                    }).excute();
        } else {
            alert("请先输入图形验证码");
        }
    }

    /**
     * Makes getMessageYZM a no-op while a countdown is running. It is cleared only by the what=2
     * message.
     */
    private boolean isRecievingYZM = false;
    /**
     * Counts down from 60 in the timer thread. It is reset to 60 after the loop, so every new
     * request starts a full minute.
     */
    private int mTime = 60;// 获取验证码时长

    private void getMessageYZM() {
        if (!isRecievingYZM) {
            // isRecycle is set before the thread starts, so the loop's first check passes. A later
            // clear stops the loop within about one second.
            isRecycle = true;
            isRecievingYZM = true;
            getMessage();
            // The grey color marks the countdown. The what=2 handler switches back to
            // colorPrimary.
            btYZM.setTextColor(getResources().getColor(R.color.desc_text_color));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The loop posts what=1 once a second for up to 60 ticks. It ends early when
                    // isRecycle is cleared, either by a login failure or by a failed SMS request.
                    while (isRecycle && mTime > 0) {
                        // The handler reads mTime when it runs on the main thread, not when the
                        // message is posted. The number shown may already be one lower than at
                        // posting time.
                        Message msg = Message.obtain(mHander, 1);
                        msg.sendToTarget();
                        mTime--;
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The reset comes before what=2 is posted, so the button is re-enabled with
                    // the counter already back at 60.
                    mTime = 60;
                    Message msg = Message.obtain(mHander, 2);
                    msg.sendToTarget();
                }
            }.start();
        }
    }

    /**
     * The countdown loop's keep-running flag. A failed SMS request, a failed login and the what=2
     * handler all clear it.
     */
    private boolean isRecycle = false;

    /**
     * Asks the server to send an SMS code to the number. Success only logs, and the user types the
     * received code into etPWD.
     */
    private void getMessage() {
        String phone = etAccount.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            alert("请输入手机号");
        } else {
            String jsonBodyStr = new JsonBodyBuilder()
                    .put("mobile", phone)
                    .put("type", "quickLogin")
                    .put("product", "hongyan")
                    .build();
            String reqUrl = URLs.USER_GET_MESSAGE;
            RequestBuilder.with(getContext()).URL(reqUrl)
                    .body(jsonBodyStr)
                    .onSuccess(new CommonCallback() {
                        @Override
                        public void onSuccess(Object res, CommonMessage commonMessage, String allResponseString) {
                            Log.d("", "'");
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                            LogUtil.i(TAG, "错误消息" + allResponseString);
                            // Clearing isRecycle ends the countdown at its next check; the thread
                            // then posts what=2, which restores the button for a new SMS code.
                            isRecycle = false;
                            alert("当前网络连接失败");
                            return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                        }
                    }).excute();
        }
    }

    private boolean hasName = true;

    /**
     * The analytics event is logged on every tap, before any validation. The fields are checked in
     * order: phone empty, phone format, captcha, SMS code. Only when all pass is checkPhoneNum
     * called.
     */
    private View.OnClickListener OnLoginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UmengUtils.onEvent(getActivity(), "denglu_2", "点击手机快捷登录-【登录】");
            String phone = etAccount.getText().toString();
            String img = etImgYzm.getText().toString();
            String pwd = etPWD.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                alert("请输入手机号");
            } else if (!MatchPoneNumber.isPhoneNumber(phone)) {
                alert("手机格式不正确");
            } else if (TextUtils.isEmpty(img)) {
                alert("请输入图形验证码");
            } else if (TextUtils.isEmpty(pwd)) {
                alert("请输入短信验证码");
            } else {
                checkPhoneNum(phone);
            }
        }
    };

    /**
     * 设置手机号
     *
     * @param phone
     */
    public void setAccount(String phone) {
        etAccount.setText(phone);
    }

    /**
     * 检查用手机号是否注册过
     *
     * @param phone
     */
    private void checkPhoneNum(final String phone) {
        // A GET request with the phone in the query string. The outcome only decides the hasUser
        // value handed to login().
        String reqUrl = URLs.USER_CHECK_PHONE_NUMBER + "?product=hongyan&mobile=" + phone;
        RequestBuilder.with(getActivity())
                .URL(reqUrl)
                .useGetMethod()
                .onSuccess(new CommonCallback() {
                    @Override
                    public void onSuccess(Object v, CommonMessage commonMessage, String allResponseString) {
                        // A success response means hasUser false, and login proceeds immediately.
                        btLogin.setClickable(true);
                        hasUser = false;
                        login();
                        LogUtil.i(TAG, "checkPhone commonMessage : " + commonMessage + " ; allResponseString : " + allResponseString);
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        LogUtil.i(TAG, "checkPhone 错误消息" + allResponseString);
                        if (getActivity() == null) {
                            return true;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btLogin.setClickable(true);
                            }
                        });
                        try {
                            if (!TextUtils.isEmpty(allResponseString)) {
                                JSONObject jo = new JSONObject(allResponseString);
                                // Trace: resultCode 1006 sets hasUser true and logs in. 1007 stops
                                // here with no login. Any other code, such as 500, sets hasUser
                                // false and logs in. An empty or non-JSON body does not log in
                                // either.
                                int errCode = jo.getInt("resultCode");

                                LogUtil.i(TAG, "checkPhone 错误消息" + errCode);
                                if (errCode == 1006) {
                                    hasUser = true;
                                    login();
                                } else if (errCode != 1007) {
                                    hasUser = false;
                                    login();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                }).excute();
    }

    /**
     * 登陆
     */
    private void login() {
        // Re-reads all three fields because it runs from a callback, after the user may have
        // edited them.
        String phone = etAccount.getText().toString();
        final String pwd = etPWD.getText().toString();
        final String img = etImgYzm.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            alert("请输入手机");
            return;
        }

        // An empty captcha only raises the alert. The SMS-code check that follows still decides
        // whether the request is sent.
        if (TextUtils.isEmpty(img)) {
            alert("请输入图形验证码");
        }
        // An empty SMS code alerts. A valid number disables the login button and sends the
        // request. Any other number shows the format alert.
        if (TextUtils.isEmpty(pwd)) {
            alert("请输入短信验证码");
        } else if (MatchPoneNumber.isPhoneNumber(phone)) {
            // The button stays disabled until the login response. A null user or a failure makes
            // it clickable again, and the direct MainActivity path finishes the host activity.
            btLogin.setClickable(false);
            login(phone, img, pwd);
        } else {
            alert("手机格式不正确");
        }
    }

    /**
     * The server receives the phone, both codes and the device id, which may be null. The result
     * is parsed into UserInfo.
     */
    private void login(final String phone, String imgYZM, String sendYZM) {

        // TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission and throws a
        // SecurityException without it; getIMEI then gives no device id.
        String imei = getIMEI();
        String jsonBodyStr = new JsonBodyBuilder()
                .put("mobile", phone)
                .put("captcha", imgYZM)
                .put("smsCode", sendYZM)
                .put("product", "hongyan")
                .put("deviceId", imei)
                .put("deviceType", "1")
                .put("appType", "driver_mobile")
                .build();
        String reqUrl = URLs.USER_LOGIN_PHONE;
        RequestBuilder.with(getContext()).URL(reqUrl)
                .body(jsonBodyStr)
                .progress(dialog)
                .onSuccess(new CommonCallback<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(UserInfo userInfo, CommonMessage commonMessage, String allResponseString) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A success callback can still carry no user. The server's message is then
                        // shown and the user may try again.
                        if (userInfo == null) {
                            alert("登录失败," + commonMessage.message);
                            btLogin.setClickable(true);
                            return;
                        }
                        // The user is saved and reported to analytics before either navigation
                        // path runs.
                        UserInfoManager.saveCurrentUser(userInfo);
                        MobclickAgent.onProfileSignIn(userInfo.getUserId());
                        // hasUser true skips the profile download. false fetches user info and
                        // lets its accredState pick the next screen.
                        if (hasUser) {
                            onLoginSuccess();
                        } else {
                            downloadUserInfo();
                        }


                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, final String allResponseString) {
                        if (getActivity() == null) {
                            return true;
                        }
                        LogUtil.i(TAG, "错误消息" + allResponseString);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btLogin.setClickable(true);
                                // Clearing isRecycle ends any running countdown, so the user can
                                // request a fresh SMS code after a failed login. A new captcha
                                // image is also loaded for the same phone.
                                isRecycle = false;
                                updateImgYZM(phone);

                                try {
                                    if (!TextUtils.isEmpty(allResponseString)) {
                                        JSONObject jo = new JSONObject(allResponseString);
                                        // The server's "message" field is shown. A non-JSON body,
                                        // or one missing the key, shows the network-failure text
                                        // instead.
                                        String error = jo.getString("message");
                                        alert(error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    alert("当前网络连接失败");
                                }
                            }
                        });
                        return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                }).excute();
    }

    /**
     * Turns the countdown thread's messages into button updates. what=1 shows "重新获取(n)" with the
     * current mTime. what=2 clears both flags, restores the color and shows "重新获取". Messages are
     * ignored once getInnerObject returns null.
     */
    private static class MyHandler extends SafeHandler<PhoneNumberFragment> {

        public MyHandler(PhoneNumberFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PhoneNumberFragment fragment = getInnerObject();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.btYZM.setText("重新获取(" + fragment.mTime + ")");
                    break;
                case 2:
                    fragment.isRecievingYZM = false;
                    fragment.isRecycle = false;
                    // getResources on a Fragment throws IllegalStateException when detached, so
                    // the color is only changed while an activity is attached. The text update
                    // below does not need resources.
                    if (fragment != null && fragment.getActivity() != null) {
                        fragment.btYZM.setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                    }
                    fragment.btYZM.setText("重新获取");
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Reads the device id through the host activity, so it must be called while attached. It
     * returns null if the read throws SecurityException.
     */
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * Finishes the host activity after starting MainActivity, so Back does not return to the login
     * screen.
     */
    private void onLoginSuccess() {
        //跳转至 主页面
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        isJumpMain = true;
        // 在登陆界面，接着关闭Activity
        getActivity().finish();
    }

    /**
     * Every outcome navigates somewhere. A successful fetch branches on accredState, and a failed
     * one still opens the main screen and shows the error text.
     */
    private void downloadUserInfo() {
        UserInfoWebRequest.getUserInfoFromWeb(getContext(), new UserInfoWebRequest.OnGetUserInfoCallback() {
            @Override
            public void onSuccess(final UserBean user) {
                if (getActivity() == null) {
                    return;
                }
                LogUtil.d(TAG, "更新用户信息成功");
                // accredState "1" opens WanShanInfoActivity; any other value, or none, goes to the
                // main screen.
                String accredState = user.getAccredState();
                if (accredState != null) {
                    if ("1".equals(accredState)) {
                        //跳转至完善信息页面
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
                // Navigation starts before the alert. The activity is finishing when the error is
                // shown.
                onLoginSuccess();
                alert(err);
            }
        });
    }

}
