/*
 * Decides which certification page to show by asking the server for the driver's certification
 * status. It asks once when it starts and again each time a CommonAuthSuccess event arrives on the
 * event bus. The callback shows AuthenCommonFragment, carrying the returned bean, when
 * getInitial() is 1, and AuthenFragment for any other value. A null body shows nothing.
 * Registration with the event bus in onCreate is matched by unregistration in onDestroy, and the
 * progress dialog is released there too.
 */
package com.welvivik.driverapp.modules.authentication;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.authentication.beans.CommenAuthBean;
import com.welvivik.driverapp.modules.authentication.beans.CommonAuthSuccess;
import com.welvivik.driverapp.modules.authentication.logic.AuthLogic;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AuthenMainActivity
 * 司机认证的打开页面
 */

public class AuthenMainActivity extends TitlebarActivity {
    private static final String TAG = "AuthenMainActivity";
    private AuthenCommonFragment mAuthenCommonFragment;
    private AuthenFragment mAuthenFragment;
    private ProgressDialogIndicator dialog;
    private boolean hasAuth;//是否认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "AuthenMainActivity oncreate");
        EventBusManager.register(this);
        dialog = new ProgressDialogIndicator(this);
        // commonCallback is a field initializer, so it is already set when onCreate runs, even
        // though it is declared lower down.
        AuthLogic.hasAuth(this, dialog, commonCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "AuthenMainActivity onDestroy");
        if (dialog != null) {
            dialog.release();
        }
        EventBusManager.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commenAuthSuccess(CommonAuthSuccess event) {
        AuthLogic.hasAuth(this, dialog, commonCallback);
    }

    CommonCallback<CommenAuthBean> commonCallback = new CommonCallback<CommenAuthBean>() {
        @Override
        public void onSuccess(CommenAuthBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            LogUtil.i(TAG, "AuthenMainActivity commonCallback");
            if(messsageBodyObject != null){
                // For example, an initial value of 1 gives the uncertified page with the bean in
                // its arguments, and 0 gives the certified page.
                if(messsageBodyObject.getInitial() == 1){
                    mAuthenCommonFragment = new AuthenCommonFragment();
                    Bundle args = new Bundle();
                    // The key must match the one AuthenCommonFragment reads in onAttach.
                    args.putSerializable("INTENT_EXTRA_VALUE", messsageBodyObject);
                    mAuthenCommonFragment.setArguments(args);
                    showFragment(mAuthenCommonFragment,false);
                }else{
                    mAuthenFragment = new AuthenFragment();
                    showFragment(mAuthenFragment,false);
                }
            }
        }
    };
}
