/*
 * Changes the phone number bound to the account, which needs an SMS code for both the old and the
 * new number. Tapping either code label sends a code request through getMessage and starts a
 * background countdown thread that posts ticks to mHander. The handler runs on the UI thread,
 * shows the seconds left and, when the thread ends, clears the running flag and restores the
 * label. The bind button checks the network, the four fields and both number formats, then sends
 * both numbers and both codes in one rebind request. On success it posts an "update_phone" event
 * with the new number and closes.
 */
package com.welvivik.driverapp.modules.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MatchPoneNumber;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.user.beans.AccountUpdateEvent;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.RequestBuilder;

import org.json.JSONObject;

public class BindPhoneActivity1 extends BaseActivity {

    private static final String TAG = "BindPhoneActivity1";
    private TextView title;
    private ImageView btBack;
    private EditText etPhoneOld;
    private EditText etPhoneNew;
    private EditText etYzmOld;
    private EditText etYzmNew;
    private TextView tvYzmOld;
    private TextView tvYzmNew;
    /**
     * Each flag is true while its countdown thread runs. It blocks a second code request and a
     * second thread for the same number until message 12 or 22 clears it on the UI thread;
     * onDestroy clears both to end the threads.
     */
    private boolean isRecievingYZM1;
    private boolean isRecievingYZM2;
    private Button btBind;
    /**
     * Created in onCreate with no Looper argument, so it is bound to the main thread. Countdown
     * threads send it messages 11 and 12 for the old number and 21 and 22 for the new one.
     */
    private Handler mHander;

    View.OnClickListener OnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * On success, copies a non-empty message body into the old-number code field; an empty body
     * leaves the field as it is.
     */
    CommonCallback<String> querySMSCodeCallback1 = new CommonCallback<String>() {
        @Override
        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            if (!TextUtils.isEmpty(messsageBodyObject)) {
                etYzmOld.setText(messsageBodyObject);
            }
        }
    };

    /**
     * Works like the first callback but fills the new-number code field.
     */
    CommonCallback<String> querySMSCodeCallback2 = new CommonCallback<String>() {
        @Override
        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            if (!TextUtils.isEmpty(messsageBodyObject)) {
                etYzmNew.setText(messsageBodyObject);
            }
        }
    };

    /**
     * Seconds left on the old-number countdown. The countdown thread decrements it, the handler
     * displays it, and the thread sets it back to 60 when it finishes.
     */
    private int mTime1 = 60;
    View.OnClickListener OnYZMOldClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String account = etPhoneOld.getText().toString();
            // A request starts only for a non-empty 11-character number and only while no
            // countdown for that field is running; any other tap does nothing and shows no alert.
            if (!TextUtils.isEmpty(account) && account.length() == 11 && !isRecievingYZM1) {
                isRecievingYZM1 = true;
                // The old number's code is requested with type "changeBind", the new number's with
                // "bind".
                getMessage(account, "changeBind");
                // The label is greyed while the countdown runs; message 12 restores the primary
                // color.
                tvYzmOld.setTextColor(getResources().getColor(R.color.desc_text_color));
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Posts one tick per second. Starting from 60 it runs 60 times until
                        // mTime1 reaches 0, about a minute, or it stops within a second once the
                        // flag is cleared, as onDestroy does.
                        while (isRecievingYZM1 && mTime1 > 0) {
                            Message msg = Message.obtain(mHander, 11);
                            msg.sendToTarget();
                            mTime1--;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The counter is reset before message 12 so the next request starts again
                        // from 60. The flag is cleared only when the handler processes that
                        // message, which stops a new tap from starting a second thread in the
                        // meantime.
                        mTime1 = 60;
                        Message msg = Message.obtain(mHander, 12);
                        msg.sendToTarget();
                    }
                }.start();
            }
        }
    };


    View.OnClickListener OnBindClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UmengUtils.onEvent(getActivity(), "wode_1", "点击账号设置-手机绑定-【确定绑定】");
            // Checks run in this order, each failure showing its own alert: network, both numbers
            // present, both codes present, then both numbers in valid phone format.
            boolean isCon = NetUtils.isConnected(BindPhoneActivity1.this);
            if (!isCon) {
                alert("当前无网络连接");
            } else {
                final String accountNew = etPhoneNew.getText().toString();
                final String accountOld = etPhoneOld.getText().toString();
                String yzmOld = etYzmOld.getText().toString();
                String yzmNew = etYzmNew.getText().toString();

                if (!TextUtils.isEmpty(accountNew) && !TextUtils.isEmpty(accountOld)) {
                    if (!TextUtils.isEmpty(yzmOld) && !TextUtils.isEmpty(yzmNew)) {
                        if (MatchPoneNumber.isPhoneNumber(accountNew) && MatchPoneNumber.isPhoneNumber(accountOld)) {
                            // Disabled before sending to stop duplicate submissions; it is enabled
                            // again on success, on failure, and when no current user is stored.
                            btBind.setClickable(false);
                            // The rebind is sent only while a current user is stored locally;
                            // without one the button is enabled again.
                            if (UserInfoManager.getCurrentUserBaseInfo() != null) {

                                String url = URLs.USER_REBIND;
                                // Sends the new number with its code and the old number with its
                                // code in one request, with type "changeBind".
                                RequestBuilder.with(BindPhoneActivity1.this)
                                        .URL(url).para("mobile", accountNew)
                                        .para("smsCode", yzmNew).para("type", "changeBind")
                                        .para("oldMobile", accountOld).para("oldSmsCode", yzmOld).para("product", "hongyan")
                                        .onSuccess(new CommonCallback() {
                                            @Override
                                            public void onSuccess(Object res, CommonMessage commonMessage, String allResponseString) {
                                                LogUtil.i(TAG, "check commonMessage : " + commonMessage + " ; allResponseString : " + allResponseString);
                                                btBind.setClickable(true);
                                                bindSuccess(accountNew);
                                            }

                                            @Override
                                            public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, final String allResponseString) {
                                                LogUtil.i(TAG, "错误消息" + allResponseString);
                                                // The error alert is posted to the UI thread. An
                                                // empty body, or one without a parsable "message"
                                                // field, re-enables the button but shows nothing.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btBind.setClickable(true);
                                                        try {
                                                            if (!TextUtils.isEmpty(allResponseString)) {
                                                                JSONObject jsonObject = new JSONObject(allResponseString);
                                                                String message = jsonObject.getString("message");
                                                                alert(message);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // After the alert is scheduled, the failure goes on
                                                // to CommonCallback's own handling, whose result is
                                                // returned.
                                                return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                                            }
                                        })
                                        .excute();
                            } else {
                                btBind.setClickable(true);
                            }
                        } else {
                            alert("手机格式不正确");
                        }
                    } else {
                        alert("请输入短信验证码");
                    }
                } else {
                    alert("请输入手机号");
                }
            }
        }
    };

    View.OnClickListener OnYZMNewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String account = etPhoneNew.getText().toString();
            if (!TextUtils.isEmpty(account) && account.length() == 11 && !isRecievingYZM2) {
                isRecievingYZM2 = true;
                getMessage(account, "bind");
                tvYzmNew.setTextColor(getResources().getColor(R.color.desc_text_color));

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Same countdown as the old-number thread, using mTime2, tick message 21
                        // and final message 22.
                        while (isRecievingYZM2 && mTime2 > 0) {
                            Message msg = Message.obtain(mHander, 21);
                            msg.sendToTarget();
                            mTime2--;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mTime2 = 60;
                        Message msg = Message.obtain(mHander, 22);
                        msg.sendToTarget();
                    }
                }.start();
            }
        }
    };

    /**
     * Declared after the listener that reads it. The order is harmless because the listener reads
     * it only in a thread started after the activity is built.
     */
    private int mTime2 = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_newphone1);
        mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // A tick shows the seconds left. The value is read when the message is handled, so
                // it may already be one lower than when the tick was sent.
                if (what == 11) {
                    tvYzmOld.setText("重新获取(" + mTime1 + ")");
                } else if (what == 12) {
                    isRecievingYZM1 = false;
                    tvYzmOld.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvYzmOld.setText("重新获取");
                } else if (what == 21) {
                    tvYzmNew.setText("重新获取(" + mTime2 + ")");
                } else if (what == 22) {
                    isRecievingYZM2 = false;
                    tvYzmNew.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvYzmNew.setText("重新获取");
                }
            }
        };
        title = (TextView) findViewById(R.id.textview_title);
        title.setText("修改绑定");
        btBack = (ImageView) findViewById(R.id.btn_back);
        btBack.setOnClickListener(OnBackClick);

        etYzmOld = (EditText) findViewById(R.id.et_yzm);
        etYzmNew = (EditText) findViewById(R.id.et_yzm_new);
        etPhoneOld = (EditText) findViewById(R.id.et_account);
        etPhoneNew = (EditText) findViewById(R.id.et_account_new);
        tvYzmOld = (TextView) findViewById(R.id.tv_yzm);
        tvYzmOld.setOnClickListener(OnYZMOldClick);
        tvYzmNew = (TextView) findViewById(R.id.tv_yzm_new);
        tvYzmNew.setOnClickListener(OnYZMNewClick);
        btBind = (Button) findViewById(R.id.btn_bind);
        btBind.setOnClickListener(OnBindClick);

        StatusBarUtil.setLightStatusBar(this, true);
    }

    @Override
    protected void onDestroy() {
        // Clearing both flags makes any running countdown loop exit within a second instead of
        // going on after the screen is gone.
        isRecievingYZM1 = false;
        isRecievingYZM2 = false;
        super.onDestroy();
    }

    /**
     * Announces the new number to subscribers through an "update_phone" event, then closes the
     * screen.
     */
    private void bindSuccess(final String account) {
        alert("绑定新手机成功");
        AccountUpdateEvent event = new AccountUpdateEvent();
        event.setKey("update_phone");
        event.setValue(account);
        EventBusManager.post(event);
        finish();
    }

    /**
     * Asks the server to send an SMS code to the given number, passing the code type and a fixed
     * product value as parameters.
     */
    private void getMessage(String account, String type) {
        String url = URLs.USER_REBIND_SENDSMS;
        RequestBuilder.with(getContext())
                .URL(url).para("mobile", account).para("type", type).para("product", "hongyan")
                .onSuccess(new CommonCallback() {
                    @Override
                    public void onSuccess(Object res, CommonMessage commonMessage, String allResponseString) {
                        LogUtil.i(TAG, "message send success");
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        LogUtil.i(TAG, "错误消息" + allResponseString);
                        // A failure shows the server's "message" field only when the body is
                        // non-empty JSON that has one; otherwise only the log line is written.
                        try {
                            if (!TextUtils.isEmpty(allResponseString)) {

                                JSONObject jsonObject = new JSONObject(allResponseString);
                                String message = jsonObject.getString("message");
                                alert(message);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The failure then goes on to CommonCallback's own handling.
                        return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                })
                .excute();
    }


}
