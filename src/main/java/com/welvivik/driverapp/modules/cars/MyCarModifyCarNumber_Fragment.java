/*
 * A screen for editing a car's plate number, shown prefilled with the current plate. A text
 * watcher upper-cases each keystroke in place. The confirm button checks the input locally, then
 * sends the change through CarWebRequest.modifyCarNumber with the car, team and old plate. On
 * success it posts a CarNumberChangedEvent, returns RESULT_OK and closes the host activity. The
 * soft keyboard is shown in onStart and hidden in onStop.
 */
package com.welvivik.driverapp.modules.cars;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.events.CarNumberChangedEvent;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.CarNumberFormat;
import com.welvivik.driverapp.utils.SoftkeyboardUtil;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

public class MyCarModifyCarNumber_Fragment extends TitlebarFragment {
    private String carId;
    private boolean is_current_car;
    private String oldCarNumber;


    private View rootView;
    private EditText editttext_car_number;

    private ProgressDialogIndicator mProgressDialogIndicator;
    private String teamId;

    /**
     * Validation runs in a fixed order: an empty input alerts that a plate is required, then a
     * non-empty but malformed one alerts about the format, and only a valid plate reaches the
     * server.
     */
    private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is trimmed, so input of only spaces counts as empty.
            String newCarNumber = editttext_car_number.getText().toString().trim();
            if (TextUtils.isEmpty(newCarNumber)) {
                alert("车牌号不能为空,车牌号为你的车队管理的重要标识，为方便您的车队管理，请输入车牌号。");
            } else if (!CarNumberFormat.isValid(newCarNumber)) {
                alert("车牌号格式不合法");
            } else {
                CarWebRequest.modifyCarNumber(getContext(), carId, oldCarNumber, newCarNumber, teamId, mProgressDialogIndicator, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                        // The response can arrive after the fragment has left its activity, and
                        // onTaskSuccess calls getActivity().finish(), which would then fail on
                        // null.
                        if (MyCarModifyCarNumber_Fragment.this.getActivity() != null) {
                            onTaskSuccess();
                        }
                    }
                });
            }

        }
    };

    @Override
    public void onStop() {
        // The field is null until onCreateView has run, so the keyboard is only hidden once the
        // view exists.
        if (editttext_car_number != null) {
            SoftkeyboardUtil.hideSoftkeyboard(getContext(), editttext_car_number);
        }
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the setup below, including reading
        // the arguments, runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_modify_car_number_fragment, null);
            editttext_car_number = (EditText) rootView.findViewById(R.id.editttext_car_number);
            rootView.findViewById(R.id.btn_ok).setOnClickListener(mViewOnClickListener);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            editttext_car_number.addTextChangedListener(new EditChangedListener(editttext_car_number));
            // All three keys must be present even if their values are empty; any missing key
            // throws here instead of sending a request without an id.
            if (getArguments() == null || !getArguments().containsKey("car_id") || !getArguments().containsKey("car_code") || !getArguments().containsKey("teamId")) {
                throw new NullPointerException("缺少必须的参数");
            }
            carId = getArguments().getString("car_id");
            teamId = getArguments().getString("teamId");
            oldCarNumber = getArguments().getString("car_code");
            // An empty old plate leaves the field blank instead of setting an empty selection.
            if (!TextUtils.isEmpty(oldCarNumber)) {
                editttext_car_number.setText(oldCarNumber);
                editttext_car_number.setSelection(oldCarNumber.length());//将光标移至文字末尾
            }
        }
        return rootView;
    }

    /**
     * Only reached while an activity is attached (see the check in the callback), so getActivity()
     * is non-null here.
     */
    private void onTaskSuccess() {
        EventBusManager.post(new CarNumberChangedEvent(carId, 2));
        alert("修改成功");
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        if (rootView != null && editttext_car_number != null) {
            SoftkeyboardUtil.showSoftkeyboard(getContext(), editttext_car_number);
        }
        super.onStart();
    }

    /**
     * Rewrites the field in upper case on every change, e.g. typing "a" after "京" turns the text
     * into "京A" with the cursor still at 2.
     */
    public class EditChangedListener implements TextWatcher {

        private EditText et;
        int index = 0;


        public EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText would fire onTextChanged again, so the watcher detaches itself first to
            // avoid endless recursion and reattaches afterwards.
            et.removeTextChangedListener(this);
            // The cursor is read before setText, because replacing the text resets the selection.
            index = et.getSelectionStart();
            et.setText(s.toString().toUpperCase());
            et.setSelection(index);
            et.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


}
