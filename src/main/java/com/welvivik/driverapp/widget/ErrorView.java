package com.welvivik.driverapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;

/**
 * Shown in place of a page that could not load: why, and a button to try again.
 */
public class ErrorView extends LinearLayout {
    private final TextView tvMessage;
    private final Button btnConfirm;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.widget_error_view, this, true);
        tvMessage = (TextView) findViewById(R.id.tv_error_message);
        btnConfirm = (Button) findViewById(R.id.btn_error_confirm);
    }

    /** No network connection. */
    public void setNoNetworkState() {
        tvMessage.setText("网络不可用，请检查网络设置");
    }

    /** The page failed for another reason. */
    public void setNomalState() {
        tvMessage.setText("页面加载失败");
    }

    public void setButtontext(String text) {
        btnConfirm.setText(text);
    }

    public void setOnConfirmButtonClick(OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }
}
