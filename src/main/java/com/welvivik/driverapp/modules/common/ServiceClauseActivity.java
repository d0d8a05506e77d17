/*
 * Shows the service terms from a static layout with its own title bar. It sets the title text and
 * makes the back button close the screen; nothing is loaded.
 */
package com.welvivik.driverapp.modules.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.foundation.base.BaseActivity;

/**
 * 服务条款
 */
public class ServiceClauseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_clause);
        TextView title = (TextView) findViewById(R.id.textview_title);
        title.setText("服务条款");
        ImageView btBack = (ImageView) findViewById(R.id.btn_back);
        // Back only finishes this screen; there is nothing to save or confirm.
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
