/*
 * Dialog-style activity that shows the version and notes from the "appInfo" extra and offers
 * update-now or later. Update-now starts BreakpointLoadService with the same AppInfo. For a forced
 * update, the later button is hidden, outside taps and BACK are ignored, and the page stays open
 * with its button disabled. Otherwise it just closes.
 */
package com.example.updatelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.driverapp.R;

/**
 * 新版本提示：版本与更新说明，立即更新或以后再说；强制更新时不能跳过
 */
public class UpdateDialogActivity extends Activity {

    private AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog_layout);
        // A missing extra closes the page before any view is filled.
        appInfo = (AppInfo) getIntent().getSerializableExtra("appInfo");
        if (appInfo == null) {
            finish();
            return;
        }
        // Only optional updates can be dismissed by tapping outside the dialog.
        setFinishOnTouchOutside(!appInfo.isForceUpdate());
        ((TextView) findViewById(R.id.tv_update_version)).setText("发现新版本 " + appInfo.getVersionName());
        ((TextView) findViewById(R.id.tv_update_content)).setText(appInfo.getUpdateContent());
        final Button btnNow = (Button) findViewById(R.id.btn_update_now);
        View btnLater = findViewById(R.id.btn_update_later);
        btnLater.setVisibility(appInfo.isForceUpdate() ? View.GONE : View.VISIBLE);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the AppInfo under the same "appInfo" key that onStartCommand reads.
                startService(new Intent(UpdateDialogActivity.this, BreakpointLoadService.class).putExtra("appInfo", appInfo));
                if (appInfo.isForceUpdate()) {
                    // 强制更新：留在此页直到安装
                    btnNow.setEnabled(false);
                    btnNow.setText("正在下载，请稍候…");
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is swallowed only for a forced update; the null check covers the case where
        // onCreate finished early without an extra.
        if (keyCode == KeyEvent.KEYCODE_BACK && appInfo != null && appInfo.isForceUpdate()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
