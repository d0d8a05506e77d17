/*
 * Lets the driver create a maintenance reminder: pick a car and maintenance items on other
 * screens, type a date, optional mileage and a remark, then save. The picks come back as EventBus
 * events rather than activity results, so the activity registers in onCreate and unregisters in
 * onDestroy. ChooseCarEvent fills carId and carCode, and GetMaintainListEvent replaces items. save
 * checks car, items and date format, joins the item ids and hands everything to
 * ButlerLogic.saveMaintenance; on success the screen closes.
 */
package com.welvivik.driverapp.modules.butler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.butler.bean.ChooseCarEvent;
import com.welvivik.driverapp.modules.butler.bean.GetMaintainListEvent;
import com.welvivik.driverapp.modules.butler.bean.MaintainBean;
import com.welvivik.driverapp.modules.butler.logic.ButlerLogic;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 添加保养提醒：选车、选保养项目、提醒日期与里程
 */
public class AddCustomActivity extends TitlebarActivity {

    private TextView tvCar;
    private TextView tvItems;
    private EditText etDate;
    private EditText etMileage;
    private EditText etRemark;
    private String carId;
    private String carCode;
    /**
     * Starts empty rather than null, so save and the item picker can use it before any
     * GetMaintainListEvent arrives; the current list is passed to the picker each time it opens.
     */
    private ArrayList<MaintainBean> items = new ArrayList<>();
    private ProgressDialogIndicator mProgressDialogIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any picker screen can be opened, so the events those screens post
        // reach this activity.
        EventBusManager.register(this);
        getTitleBarView().setTitle("添加提醒");
        FrameLayout container = (FrameLayout) findViewById(R.id.container1);
        View rootView = View.inflate(this, R.layout.butler_add_custom_layout, null);
        container.addView(rootView);
        tvCar = (TextView) rootView.findViewById(R.id.tv_custom_car);
        tvItems = (TextView) rootView.findViewById(R.id.tv_custom_items);
        etDate = (EditText) rootView.findViewById(R.id.et_custom_date);
        etMileage = (EditText) rootView.findViewById(R.id.et_custom_mileage);
        etRemark = (EditText) rootView.findViewById(R.id.et_custom_remark);
        mProgressDialogIndicator = new ProgressDialogIndicator(this);
        tvCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddCustomActivity.this, ChooseCarActivity.class));
            }
        });
        tvItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCustomActivity.this, AddProjectActivity.class);
                // Flags and the currently chosen items for AddProjectFragment, which reads them
                // from its arguments.
                intent.putExtra("extra", true);
                intent.putExtra("needReadDataFromWeb", true);
                intent.putExtra("list", items);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.btn_custom_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a destroyed activity whose views are gone; the
        // progress dialog is released here as well.
        EventBusManager.unregister(this);
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the text view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChooseCarEvent event) {
        carId = event.getCarId();
        carCode = event.getCarCode();
        tvCar.setText(carCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetMaintainListEvent event) {
        // A null list becomes an empty one, so the isEmpty check in save cannot throw.
        items = event.getList() == null ? new ArrayList<MaintainBean>() : event.getList();
        tvItems.setText(CustomFragment.itemNames(items));
    }

    private void save() {
        if (TextUtils.isEmpty(carId)) {
            alert("请选择车辆");
            return;
        }
        if (items.isEmpty()) {
            alert("请选择保养项目");
            return;
        }
        String date = etDate.getText().toString().trim();
        // Only the shape yyyy-MM-dd is checked: 2026-13-45 passes, 26-1-1 fails. Mileage and
        // remark are sent unchecked and may be empty.
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            alert("请输入提醒日期，如2026-01-31");
            return;
        }
        // Joins the ids with commas and no trailing comma; for example, items with ids 3 and 7
        // give "3,7".
        StringBuilder ids = new StringBuilder();
        for (MaintainBean bean : items) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(bean.getMaintainItemId());
        }
        // saveMaintenance adds the logged-in user's id itself; with no user info it sends nothing,
        // and this callback never runs.
        ButlerLogic.saveMaintenance(this, carId, carCode, date, etMileage.getText().toString().trim(),
                etRemark.getText().toString().trim(), ids.toString(), mProgressDialogIndicator, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String data, CommonMessage msg, String response) {
                        alert("保存成功");
                        // Closes the screen only once the server has accepted the reminder.
                        finish();
                    }
                });
    }
}
