package com.welvivik.driverapp.utils;

import android.widget.EditText;

import com.welvivik.driverapp.BuildConfig;

/**
 * Development helpers. They do nothing unless BuildConfig.IS_ON_DEVELOP is on.
 */
public class TestUtil {

    private TestUtil() {
    }

    /**
     * 开发环境下预填登录页的测试账号（stub 服务器的种子司机）
     */
    public static void testLoginPage(EditText etAccount, EditText etPwd) {
        if (BuildConfig.IS_ON_DEVELOP) {
            etAccount.setText("13800000001");
            etPwd.setText("abc12345");
        }
    }
}
