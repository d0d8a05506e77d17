/*
 * Collects phone number and SMS code, validates them locally and passes both to the next screen as
 * "account" and "smsCode" extras. The code button starts a 60-second countdown through the shared
 * sendSms helper, which registering also uses. The activity listens on the event bus for
 * ResetPWDSuccessEvent to close itself, registering in onCreate and unregistering in onDestroy,
 * where it also cancels a running countdown.
 */
package com.welvivik.driverapp.modules.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MatchPoneNumber;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.user.beans.ResetPWDSuccessEvent;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 忘记密码第一步：手机号 + 短信验证码，然后到 ForgetPWDNewPWDActivity 设置新密码
 */
public class ForgetPWDActivity extends BaseActivity {
    private EditText etAccount;
    private EditText etYzm;
    private TextView tvYzm;
    /**
     * Holds the last countdown started, so that onDestroy can cancel it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Registered here and unregistered in onDestroy; without it the ResetPWDSuccessEvent
        // handler never runs.
        EventBusManager.register(this);
        TextView title = (TextView) findViewById(R.id.textview_title);
        title.setText("忘记密码");
        ImageView btBack = (ImageView) findViewById(R.id.btn_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etAccount = (EditText) findViewById(R.id.et_account);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        tvYzm = (TextView) findViewById(R.id.tv_yzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etAccount.getText().toString();
                // The empty check comes first, so an empty field gets its own message instead of
                // the format one.
                if (TextUtils.isEmpty(phone)) {
                    alert("请输入手机号");
                } else if (!MatchPoneNumber.isPhoneNumber(phone)) {
                    alert("手机格式不正确");
                } else {
                    // sendSms disables the button during the countdown, so no second countdown can
                    // start over this one.
                    timer = sendSms(getContext(), tvYzm, phone, "forgetPwd");
                }
            }
        });
        Button btNext = (Button) findViewById(R.id.btn_next);
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etAccount.getText().toString();
                String smsCode = etYzm.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    alert("请输入手机号");
                } else if (!MatchPoneNumber.isPhoneNumber(phone)) {
                    alert("手机格式不正确");
                } else if (TextUtils.isEmpty(smsCode)) {
                    alert("请输入短信验证码");
                } else {
                    // Only local checks are made here; the code is handed on without being
                    // checked.
                    Intent intent = new Intent(getActivity(), ForgetPWDNewPWDActivity.class);
                    intent.putExtra("account", phone);
                    intent.putExtra("smsCode", smsCode);
                    startActivity(intent);
                }
            }
        });
    }

    /** Sends the SMS code of this type to the phone and counts down 60 s on the button; also used by registering. */
    static CountDownTimer sendSms(Context context, final TextView tvYzm, String phone, String type) {
        // Disabled before anything else, so taps during the request and countdown are ignored.
        tvYzm.setClickable(false);
        // Ticks each second over 60000 ms; the label shows the remaining ms divided by 1000, e.g.
        // 42500 ms left shows 重新获取(42).
        final CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvYzm.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                tvYzm.setText("重新获取");
                tvYzm.setClickable(true);
            }
        }.start();
        // type tells the server which flow the code is for: "forgetPwd" from this screen, "regist"
        // from registering.
        String json = new JsonBodyBuilder()
                .put("mobile", phone)
                .put("type", type)
                .put("product", "hongyan")
                .build();
        RequestBuilder.with(context)
                .URL(URLs.USER_GET_MESSAGE)
                .body(json)
                .onSuccess(new CommonCallback() {
                    // Nothing to do on success, since the countdown is already running.
                    @Override
                    public void onSuccess(Object res, CommonMessage commonMessage, String allResponseString) {
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        // A failed request stops the countdown and re-enables the button at once,
                        // so the user can retry without waiting 60 s.
                        timer.cancel();
                        tvYzm.setText("获取验证码");
                        tvYzm.setClickable(true);
                        // After resetting the button, the default failure handling still runs.
                        return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                })
                .excute();
        // Returned so the caller can cancel it when its screen is destroyed; the request runs
        // either way.
        return timer;
    }

    /** 新密码设置成功后关闭本页 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetPWDSuccessEvent event) {
        // Closes this first step once the new password is set.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        // Null when no code was requested; cancelling stops ticks that would keep updating the
        // label after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
