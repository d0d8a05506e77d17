/*
 * Screen for adding a followed route. The user types an origin and a destination and can pick a
 * vehicle type and length in SelectCarTypeActivity. onActivityResult stores the pick in fields
 * that save reads later; both can stay null, which means no restriction. save posts the route
 * through GoodsSourceWebRequest.addFollowLine, and on success the activity returns RESULT_OK and
 * finishes so the caller can reload its list. describeCarType is package-visible because the find
 * tab reuses it for the same label.
 */
package com.welvivik.driverapp.modules.source;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.source.entity.CarLengthBundle;
import com.welvivik.driverapp.modules.source.entity.CarTypeBundle;
import com.welvivik.driverapp.modules.source.logic.GoodsSourceWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

/**
 * 添加关注路线：出发地、目的地、车型车长(可不限)，保存成功后返回 RESULT_OK
 */
public class FlowlineAddActivity extends TitlebarActivity {
    /**
     * Ties the picker launched from tvCarType to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_CAR_TYPE = 1;
    private EditText etStart, etEnd;
    private TextView tvCarType;
    private CarTypeBundle.CarType carType;
    private CarLengthBundle.CarLength carLength;
    private ProgressDialogIndicator dialog;

    /** 例："平板 9.6米"，都没选时为"不限" */
    static String describeCarType(CarTypeBundle.CarType carType, CarLengthBundle.CarLength carLength) {
        // The space appears only when both parts are present. Type 平板 with length 9.6米 gives 平板
        // 9.6米. A length alone gives 9.6米 with no leading space. Neither gives an empty string,
        // which the next line turns into 不限.
        String text = (carType == null ? "" : carType.name) + (carType != null && carLength != null ? " " : "") + (carLength == null ? "" : carLength.name);
        return text.length() == 0 ? "不限" : text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加关注路线");
        dialog = new ProgressDialogIndicator(this);
        View view = LayoutInflater.from(this).inflate(R.layout.source_flowline_add, (ViewGroup) findViewById(R.id.container1));
        etStart = (EditText) view.findViewById(R.id.et_start);
        etEnd = (EditText) view.findViewById(R.id.et_end);
        tvCarType = (TextView) view.findViewById(R.id.tv_cartype);
        tvCarType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FlowlineAddActivity.this, SelectCarTypeActivity.class), REQUEST_CODE_CAR_TYPE);
            }
        });
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Inputs are trimmed, so whitespace-only entries count as empty and stop the request before
     * anything is sent.
     */
    private void save() {
        String start = etStart.getText().toString().trim();
        String end = etEnd.getText().toString().trim();
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            alert("请填写出发地和目的地");
            return;
        }
        // The type goes by name but the length by id, the same convention the find tab uses for
        // queries. Only success is handled here, so on failure the screen stays open with its
        // inputs intact.
        GoodsSourceWebRequest.addFollowLine(this, start, end, carType == null ? null : carType.name, carLength == null ? null : carLength.id, dialog, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage commonMessage, String allResponseString) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the previous choice untouched. A successful
        // pick replaces both fields, so an extra absent from the result resets that part to null.
        if (requestCode == REQUEST_CODE_CAR_TYPE && resultCode == RESULT_OK && data != null) {
            carType = (CarTypeBundle.CarType) data.getSerializableExtra("car_type");
            carLength = (CarLengthBundle.CarLength) data.getSerializableExtra("car_length");
            tvCarType.setText("车型车长：" + describeCarType(carType, carLength));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the progress indicator created in onCreate.
        dialog.release();
    }
}
