/*
 * Collects the user's name on a one-field form and posts it with the current user's token. submit
 * first checks the name locally: it must not be empty after trimming and must be at most 14 GBK
 * bytes. It then disables the button until the call returns, runs the request on an IO thread and
 * handles the reply on the thread RetrofitClient.mainThread() gives. Only a response code of 200
 * stores the name in the saved current user and replaces this screen with the main screen.
 */
package com.welvivik.driverapp.modules.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.http.RetrofitClient;
import com.welvivik.driverapp.modules.common.ActivityDispatcher;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.user.beans.ResWanShanInfo;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 完善信息：用户信息 accredState 为 "1" 时打开，提交姓名后进入主页面
 */
public class WanShanInfoActivity extends BaseActivity {
    private static final String TAG = "WanShanInfoActivity";

    private EditText etName;
    private Button btSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanshan_info);
        TextView title = (TextView) findViewById(R.id.textview_title);
        title.setText("完善信息");
        // The title bar's back button is hidden but keeps its space, because INVISIBLE is used
        // rather than GONE.
        findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        etName = (EditText) findViewById(R.id.et_name);
        btSubmit = (Button) findViewById(R.id.btn_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming makes a name of only spaces count as empty.
        final String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            alert("请输入姓名");
            return;
        }
        try {
            // GBK stores each Chinese character in 2 bytes and each ASCII character in 1. So "张三丰"
            // is 6 bytes and passes, 7 Chinese characters are exactly 14 and pass, and 15 Latin
            // letters are 15 bytes and are rejected.
            if (name.getBytes("GBK").length > 14) {
                alert("姓名最长7个汉字或14个字节");
                return;
            }
        } catch (UnsupportedEncodingException e) {
            // When GBK is not available, the length check is skipped and the name is sent as it
            // is.
            e.printStackTrace();
        }
        final UserInfo userInfo = UserInfoManager.getCurrentUserBaseInfo();
        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());
        map.put("name", name);
        // No second request can start while this one is running. Both onNext and onError turn the
        // button back on.
        btSubmit.setClickable(false);
        RetrofitClient.getService().postWanShaninfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(RetrofitClient.mainThread())
                .subscribe(new Observer<ResWanShanInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResWanShanInfo res) {
                        // The button is turned back on before the code is checked, so the user can
                        // retry after the server rejects the name.
                        btSubmit.setClickable(true);
                        if (res.getCode() == 200) {
                            // The name is set on the same UserInfo object read before the request,
                            // and that object is saved, so later reads of the current user see the
                            // new name.
                            userInfo.setUserName(name);
                            UserInfoManager.saveCurrentUser(userInfo);
                            startActivity(ActivityDispatcher.getIntent_MainActivity(getContext()));
                            finish();
                        } else {
                            // Any code other than 200 shows the server's own message.
                            alert(res.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parsing failures end here instead of in onNext, so the user
                        // sees a generic connection message.
                        LogUtil.i(TAG, "错误消息" + e);
                        btSubmit.setClickable(true);
                        alert("当前网络连接失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
