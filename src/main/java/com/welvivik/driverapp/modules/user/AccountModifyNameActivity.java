/*
 * Lets the user set a display name, checks it, sends it with the user's token to the modify-user
 * endpoint, and on success stores the new name locally. onCreate picks one of two modes from the
 * intent. When a "userinfo" extra is passed, the screen runs in login mode: back is blocked and
 * success opens the main activity. Otherwise it edits the stored current user, then reports the
 * change through the event bus and closes. The save button is disabled while a request is in
 * flight and enabled again when it ends.
 */
package com.welvivik.driverapp.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.ActivityDispatcher;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.user.beans.AccountUpdateEvent;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;

import org.json.JSONObject;

public class AccountModifyNameActivity extends BaseActivity {
    public static final String TAG = "AccountModifyNameActivity";

    private TextView title;
    private ImageView btBack;
    private EditText etName;
    private Button btSave;

    /**
     * Set from the intent only when the "userinfo" extra is present, at the same point that
     * isLogin becomes true.
     */
    private UserInfo userinfo;
    /**
     * True only when the intent carried a "userinfo" extra. It chooses where the token comes from,
     * hides back navigation and decides where success leads.
     */
    private boolean isLogin;

    View.OnClickListener OnBackClick = new View.OnClickListener() {//返回
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    View.OnClickListener OnSaveClick = new View.OnClickListener() {//保存修改名称
        @Override
        public void onClick(View view) {
            try {
                // The name is trimmed first, so input made only of spaces counts as empty.
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    alert("请输入姓名");
                } else {
                    // The limit is counted in GBK bytes, where a Chinese character takes two bytes
                    // and an ASCII character one. Seven Chinese characters give 14 bytes and pass,
                    // eight give 16 and are rejected, and 14 Latin letters also pass.
                    byte[] b = name.getBytes("GBK");
                    if (b.length > 14) {
                        alert("姓名最长7个汉字或14个字节");
                    } else {
                        // Disabled before the request so a second tap can't send a duplicate; save
                        // re-enables it on each of its outcomes.
                        btSave.setClickable(false);
                        save(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Re-enables the button if encoding the name or starting the save throws, so the
                // screen doesn't stay locked.
                btSave.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name_layout);
        Intent intent = getIntent();
        // A "userinfo" extra switches on login mode; the optional "username" extra below only
        // pre-fills the field.
        if (intent != null && intent.hasExtra("userinfo")) {
            userinfo = (UserInfo) intent.getSerializableExtra("userinfo");
            isLogin = true;
        }
        String username = "";
        if (intent != null && intent.hasExtra("username")) {
            username = intent.getStringExtra("username");
        }
        title = (TextView) findViewById(R.id.textview_title);
        title.setText("设置姓名");

        btBack = (ImageView) findViewById(R.id.btn_back);
        // In login mode the back arrow is hidden and onBackPressed ignores back, so the user can
        // leave only by saving.
        if (isLogin) {
            btBack.setVisibility(View.INVISIBLE);
        } else {
            btBack.setVisibility(View.VISIBLE);
            btBack.setOnClickListener(OnBackClick);
        }
        etName = (EditText) findViewById(R.id.et_name);
        if (!TextUtils.isEmpty(username)) {
            etName.setText(username);
            // Places the cursor after the pre-filled text.
            etName.setSelection(username.length());
        }
        btSave = (Button) findViewById(R.id.btn_save);
        btSave.setOnClickListener(OnSaveClick);
        StatusBarUtil.setLightStatusBar(this, true);
    }

    private void save(final String name) {
        UserInfo user = UserInfoManager.getCurrentUserBaseInfo();
        // No request is sent when neither the passed-in user nor the stored current user is
        // available; the save button is then made clickable again.
        if (userinfo != null || user != null) {
            String token;
            // The token comes from the intent's user in login mode and from the stored current
            // user otherwise.
            if (isLogin) {
                token = userinfo.getToken();
            } else {
                token = user.getToken();
            }
            String json = new JsonBodyBuilder().put("name", name).put("token", token).build();
            String url = URLs.USER_MODIFY_USER;
            RequestBuilder.with(getContext())
                    .URL(url).body(json).onSuccess(new CommonCallback() {
                @Override
                public void onSuccess(Object res, CommonMessage commonMessage, String allResponseString) {
                    UmengUtils.onEvent(MyAppliation.getApplication(), "wode_zhanghaoshezhi_xingming", "3级_我的_修改姓名（有效点击）");
                    // The same object whose token was sent gets the new name and is saved as the
                    // current user.
                    if (isLogin) {
                        userinfo.setUserName(name);
                        UserInfoManager.saveCurrentUser(userinfo);
                        onSaveSuccess(name);
                    } else {
                        user.setUserName(name);
                        UserInfoManager.saveCurrentUser(user);
                        onSaveSuccess(name);
                    }
                    btSave.setClickable(true);
                }

                @Override
                public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, final String allResponseString) {
                    LogUtil.i(TAG, "错误消息" + allResponseString);
                    // The alert is posted to the UI thread and shows the "message" field of the
                    // JSON body; a body that doesn't parse shows no alert.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btSave.setClickable(true);
                            try {
                                JSONObject jsonObject = new JSONObject(allResponseString);
                                String message = jsonObject.getString("message");
                                alert(message);
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                    });
                    // The failure then goes on to CommonCallback's own handling, whose result is
                    // returned.
                    return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                }
            }).excute();
        } else {
            btSave.setClickable(true);
        }
    }

    private void onSaveSuccess(final String name) {
        alert("姓名保存成功");
        // Login mode continues to the main screen, while edit mode posts an "update_name" event
        // carrying the new name. Both then close this screen.
        if (isLogin) {
            Intent intent = ActivityDispatcher.getIntent_MainActivity(getContext());
            startActivity(intent);
        } else {
            AccountUpdateEvent event = new AccountUpdateEvent();
            event.setKey("update_name");
            event.setValue(name);
            EventBusManager.post(event);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // In login mode back is consumed and ignored.
        if (!isLogin) {
            super.onBackPressed();
        }
    }
}
