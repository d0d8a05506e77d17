/*
 * Second screen of adding a car. It parses the first step's JSON answer and reads team id, car id
 * and VIN from its "data" object. It shows the team name, VIN and typed plate, and presets the
 * "current car" checkbox from the answer's status. Pressing OK sends these values with
 * CarWebRequest.addCarStep2, and success finishes the hosting activity with RESULT_OK. These
 * fields are filled only while the view is built, so the button depends on onCreateView having
 * parsed them.
 */
package com.welvivik.driverapp.modules.cars;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of adding a car: shows what the first step found (team, plate, VIN) and, on
 * confirmation, binds the car to the driver, optionally as the current car. Arguments: "step1",
 * the first step's whole answer, and "carNum", the plate typed in the first step.
 */
public class AddCar_input_step2_Fragment extends TitlebarFragment {

    private View rootView;
    private CheckBox cbCurrent;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private String teamId;
    private String carId;
    private String carVin;
    private String carNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once and reused, so the arguments are parsed only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_add_step2_fragment, null);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            cbCurrent = (CheckBox) rootView.findViewById(R.id.cb_current);
            carNum = getArguments().getString("carNum");
            try {
                // Non-JSON text or a missing "data" object throws JSONException and ends the
                // screen below; absent fields inside "data" become "" through optString instead of
                // failing.
                JSONObject step1 = new JSONObject(getArguments().getString("step1")).getJSONObject("data");
                teamId = step1.optString("teamId");
                carId = step1.optString("carId");
                carVin = step1.optString("carVin");
                ((TextView) rootView.findViewById(R.id.tv_team)).setText(step1.optString("teamName"));
                ((TextView) rootView.findViewById(R.id.tv_vin)).setText(carVin);
                // A status of 1 pre-checks the box; any other value, or no status at all (optInt
                // gives 0), leaves it unchecked.
                cbCurrent.setChecked(step1.optInt("status") == 1);
            } catch (JSONException e) {
                alert("数据异常");
                getActivity().finish();
                // Returning here skips wiring the OK button, so nothing can be sent with unparsed
                // values while the activity closes.
                return rootView;
            }
            ((TextView) rootView.findViewById(R.id.tv_carno)).setText(TextUtils.isEmpty(carNum) ? "未设置" : carNum);
            rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doQueryStep2();
                }
            });
        }
        return rootView;
    }

    private void doQueryStep2() {
        // The checkbox state goes as "1" or "0"; the plate is sent exactly as received in the
        // arguments, even when the view shows 未设置.
        CarWebRequest.addCarStep2(getContext(), teamId, carNum, carId, carVin, cbCurrent.isChecked() ? "1" : "0",
                mProgressDialogIndicator, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String data, CommonMessage msg, String response) {
                        // The reply may arrive after the user has left or the activity is closing;
                        // then nothing is touched.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            alert("添加成功");
                            // RESULT_OK tells the screen that started this activity that a car was
                            // added.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }
}
