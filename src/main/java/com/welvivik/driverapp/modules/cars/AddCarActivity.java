package com.welvivik.driverapp.modules.cars;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.cars.events.CarDatasetChangedEvent;
import com.welvivik.driverapp.modules.home.MainActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.orclibrary.bean.CarInvoiceBean;
import com.welvivik.orclibrary.bean.VehicleLicenseBean;
import com.welvivik.orclibrary.common.ORCType;
import com.welvivik.orclibrary.ui.CardVideoActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adds a car. Shows the add-car form (typed by hand); "拍照添加" in the title bar reads a vehicle
 * licence or purchase invoice instead and opens the form filled from it. With the extra
 * "noneCarToAddCar" (the driver has no car yet) it first shows the no-car prompt, whose button
 * opens the form in a new AddCarActivity.
 */
public class AddCarActivity extends TitlebarActivity {

    private static final int REQUEST_VEHICLE_LICENSE = 1;
    private static final int REQUEST_INVOICE = 2;

    private boolean noneCarToAddCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加车辆");
        noneCarToAddCar = getIntent().getBooleanExtra("noneCarToAddCar", false);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showScanButton();
            }
        });
        if (savedInstanceState == null) {
            if (noneCarToAddCar) {
                showFragment(new MyCarNoneFragment(), false);
            } else {
                showFragment(new AddCar_input_Fragment(), false);
            }
        }
        EventBusManager.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showScanButton();
    }

    @Override
    protected void onDestroy() {
        EventBusManager.unregister(this);
        super.onDestroy();
    }

    /**
     * The scan choice is offered only while a form is shown.
     */
    private void showScanButton() {
        if (getCurrentFragment() instanceof AddCar_input_Fragment) {
            getTitleBarView().showRightText("拍照添加", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDocument();
                }
            });
        } else {
            getTitleBarView().setRightTextVisibility(false);
        }
    }

    private void chooseDocument() {
        new AlertDialog.Builder(this)
                .setTitle("拍照添加")
                .setItems(new String[]{"拍行驶证", "拍购车发票"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean license = which == 0;
                        startActivityForResult(new Intent(AddCarActivity.this, CardVideoActivity.class)
                                        .putExtra("KEY_TYPE", license ? ORCType.VEHICLE_LICENSE : ORCType.INVOICE_BUYCAR),
                                license ? REQUEST_VEHICLE_LICENSE : REQUEST_INVOICE);
                    }
                })
                .show();
    }

    /**
     * A read document opens a form filled from it (addCarType 1 for a licence, 2 for an invoice).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getSerializableExtra("bean") == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("filePath", data.getStringExtra("filePath"));
        if (requestCode == REQUEST_VEHICLE_LICENSE) {
            VehicleLicenseBean bean = (VehicleLicenseBean) data.getSerializableExtra("bean");
            args.putInt("addCarType", 1);
            args.putString("vin", bean.vin);
            args.putString("engineNumber", bean.engineNumber);
            args.putString("carNumber", bean.carNumber);
            args.putSerializable("vehicleLicenseBean", bean);
        } else if (requestCode == REQUEST_INVOICE) {
            CarInvoiceBean bean = (CarInvoiceBean) data.getSerializableExtra("bean");
            args.putInt("addCarType", 2);
            args.putString("vin", bean.vin);
            args.putString("engineNumber", bean.engineNumber);
            args.putSerializable("carInvoiceBean", bean);
        } else {
            return;
        }
        showFragment(new AddCar_input_Fragment(), true, args);
    }

    /**
     * A car added from the no-car prompt ends this screen too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CarDatasetChangedEvent event) {
        if (noneCarToAddCar) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Leaving the no-car prompt goes back to the main screen: the car list would only send the
     * driver here again.
     */
    @Override
    public void onBackPressed() {
        if (noneCarToAddCar && getCurrentFragment() instanceof MyCarNoneFragment) {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
