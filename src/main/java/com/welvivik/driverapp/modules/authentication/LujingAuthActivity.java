/*
 * Screen for authorizing a goods-source platform. It shows a tip text, queries the current status
 * with AuthLogic.isUserAuthComplete, and lets the user submit through AuthLogic.goodsSourceAuth,
 * closing the screen on success. Subclasses choose the platform by overriding getDataSourcesCode
 * and getPlatformName. Both are called during onCreate, so overrides must not rely on subclass
 * fields that are set later.
 */
package com.welvivik.driverapp.modules.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.authentication.logic.AuthLogic;
import com.welvivik.driverapp.modules.authentication.logic.GoodsSourceAuthStatus;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

/**
 * LujingAuthActivity
 * 路径货源平台认证：授权平台使用司机的认证资料，之后可查看该平台的货源详情
 */
public class LujingAuthActivity extends TitlebarActivity {
    private ProgressDialogIndicator dialog;
    private TextView tvState;
    private Button btAuth;

    /** 货源平台编码，与货源的 dataSourcesCode 一致 */
    protected int getDataSourcesCode() {
        return 1;
    }

    /**
     * Used in the title and twice in the tip text, giving for example the title "路径认证".
     */
    protected String getPlatformName() {
        return "路径";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getPlatformName() + "认证");
        dialog = new ProgressDialogIndicator(this);
        // Because a root is given, the layout is attached to container1 and the container itself
        // is returned. The lookups below therefore search the container.
        View view = LayoutInflater.from(this).inflate(R.layout.auth_goods_platform, (ViewGroup) findViewById(R.id.container1));
        ((TextView) view.findViewById(R.id.tv_tips)).setText("授权" + getPlatformName() + "平台使用您的认证资料，认证后可查看" + getPlatformName() + "平台的货源详情");
        tvState = (TextView) view.findViewById(R.id.tv_state);
        btAuth = (Button) view.findViewById(R.id.bt_auth);
        btAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform code is read on each tap, so the subclass value is what gets sent.
                AuthLogic.goodsSourceAuth(LujingAuthActivity.this, getDataSourcesCode(), dialog, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String data, CommonMessage commonMessage, String allResponseString) {
                        alert("认证成功");
                        finish();
                    }
                });
            }
        });
        // The status is queried once, when the screen is created. Until the reply arrives, the
        // state text and the button keep their layout defaults.
        AuthLogic.isUserAuthComplete(this, getDataSourcesCode(), dialog, new CommonCallback<GoodsSourceAuthStatus>() {
            @Override
            public void onSuccess(GoodsSourceAuthStatus status, CommonMessage commonMessage, String allResponseString) {
                // A null status counts as not authorized. Once authorized, the button is disabled
                // so the user cannot submit again.
                boolean done = status != null && status.isAuthSuccess();
                tvState.setText(done ? "已认证" : "未认证");
                btAuth.setEnabled(!done);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is released here because it was created in onCreate.
        dialog.release();
    }
}
