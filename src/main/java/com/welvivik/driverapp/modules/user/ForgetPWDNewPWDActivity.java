/*
 * Lets a user who has passed SMS verification choose a new password. onCreate reads the SMS code,
 * account and serialized user info from the launching intent, and it wires the back, confirm and
 * eye-icon listeners. The confirm listener validates the typed password locally and posts account,
 * code and password as a JSON body to the reset endpoint. On success, resetPWDSuccess announces
 * the reset on the event bus, logs the user out and closes the screen. The eye icon flips
 * isViewPWD to show or mask the typed text.
 */
package com.welvivik.driverapp.modules.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.Matchs;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.user.beans.ResetPWDSuccessEvent;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;

import org.json.JSONObject;

public class ForgetPWDNewPWDActivity extends BaseActivity {
    private TextView tvTitle;
    private ImageView ivBack;
    private EditText etPwd;
    private Button btSure;
    private static final String TAG="ForgetPWDNewPWDActivity";
    /**
     * Set only from the launching intent's extras, so a missing extra leaves this field null when
     * the request body is built.
     */
    private String mSmsCode;
    private String mAccount;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_new_layout);
        Intent intent=getIntent();
        mSmsCode=intent.getStringExtra("smsCode");
        mAccount=intent.getStringExtra("account");
        mUserInfo= (UserInfo) intent.getSerializableExtra("userInfo");
        tvTitle=findViewById(R.id.textview_title);
        tvTitle.setText("忘记密码");
        ivBack=findViewById(R.id.btn_back);
        ivBack.setOnClickListener(OnBackClick);
        etPwd=findViewById(R.id.et_pwd);
        btSure=findViewById(R.id.btn_login);
        btSure.setOnClickListener(OnSureClick);
        // ivPWD is declared lower in the class. isViewPWD starts false, so the first tap on this
        // icon reveals the password.
        ivPWD=findViewById(R.id.iv_pwd);
        ivPWD.setOnClickListener(OnPWDStateChangeClick);

        StatusBarUtil.setLightStatusBar(this,true);
    }
    View.OnClickListener OnBackClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goback();
        }
    };
    private void goback() {
        finish();
    }
    View.OnClickListener OnSureClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String pwd = etPwd.getText().toString();
            // The checks run in order: empty, then a length from 6 to 20 inclusive, then
            // Matchs.matchPassword. For example, "abc12" has 5 characters and is rejected by the
            // length check before the pattern is tried. The length and pattern failures show the
            // same message.
            if (TextUtils.isEmpty(pwd)) {
                alert("请输入新密码");
                return;
            }else if(pwd.length()<6||pwd.length()>20) {
                alert("请输入6-20位半角字符，建议数字、字母、符号组合字");
                return;
            }else if (!Matchs.matchPassword(pwd)) {
                alert("请输入6-20位半角字符，建议数字、字母、符号组合字");
                return;
            }
            // Only the account is logged here. The password and SMS code are not written to the
            // log.
            LogUtil.i(TAG, "resetPwd mobile ：" + mAccount);
            //请求重置密码接口
            String json = new JsonBodyBuilder()
                    .put("identifier", mAccount)
                    .put("verifyCode", mSmsCode)
                    .put("newPassword", pwd)
                    .put("product", "hongyan")
                    .build();
            String url = URLs.USER_FORGETPWD_RESETPWD;

            RequestBuilder.with(ForgetPWDNewPWDActivity.this.getContext())
                    .URL(url)
                    .body(json)
                    .onSuccess(new CommonCallback() {
                        @Override
                        public void onSuccess(Object res, CommonMessage commonMessage, String allResponseString) {
                            LogUtil.i(TAG, "resetPwd  success");
                            resetPWDSuccess();
                        }

                        @Override
                        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                            LogUtil.i(TAG,"错误消息"+allResponseString);
                            try{
                                if(!TextUtils.isEmpty(allResponseString)){
                                    JSONObject jsonObject=new JSONObject(allResponseString);
                                    String    msg = jsonObject.getString("message");
                                    alert(msg);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return true;
                        }
                    })
                    .excute();
        }
    };
    /**
     * 重设密码成功
     * */
    private void resetPWDSuccess() {
        // The success alert is shown first. The event is then posted so ResetPWDSuccessEvent
        // subscribers can react, the stored login is dropped through UserInfoManager.logout, and
        // finish runs last.
        alert("恭喜您设置密码成功！");
        EventBusManager.post(new ResetPWDSuccessEvent());
        UserInfoManager.logout(this);
        finish();
    }
    private ImageView ivPWD;
    private boolean isViewPWD=false;
    View.OnClickListener OnPWDStateChangeClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap flips the flag. HideReturnsTransformationMethod shows plain text with the
            // open-eye icon, and PasswordTransformationMethod masks it again with the closed-eye
            // icon.
            if(!isViewPWD){
                isViewPWD=true;

                //显示密码
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                //睁眼
                ivPWD.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_openeye));
            }else{
                //隐藏密码
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isViewPWD=false;
                ivPWD.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_closeeye));
            }
        }
    };
}
