/*
 * Form for submitting a real name and an ID-card number. The view is inflated once and cached,
 * pre-filled from a CommenAuthBean argument, checked locally, and sent through
 * AuthLogic.submitCommonAuth. On success it posts CommonAuthSuccess on the event bus and closes
 * its activity.
 */
package com.welvivik.driverapp.modules.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.authentication.beans.CommenAuthBean;
import com.welvivik.driverapp.modules.authentication.beans.CommonAuthSuccess;
import com.welvivik.driverapp.modules.authentication.logic.AuthLogic;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

/**
 * CommonAuthFragment
 * 常规资料认证：填写真实姓名、身份证号并提交
 */
public class CommonAuthFragment extends TitlebarFragment {
    /**
     * The root view is cached across onCreateView calls, so a recreated view keeps the typed text.
     * The fields below are bound only on the first inflate.
     */
    private View rootview;
    private EditText etName, etIdCard;
    private ProgressDialogIndicator dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootview == null) {
            // With a null parent, the layout_* attributes on the layout's root are not applied.
            rootview = inflater.inflate(R.layout.auth_commonauth_fragment, null);
            dialog = new ProgressDialogIndicator(getContext());
            etName = (EditText) rootview.findViewById(R.id.et_name);
            etIdCard = (EditText) rootview.findViewById(R.id.et_idcard);
            // The bean is read under the key "INTENT_EXTRA_VALUE". When there are no arguments or
            // no bean, both fields start empty.
            CommenAuthBean bean = getArguments() == null ? null : (CommenAuthBean) getArguments().getSerializable("INTENT_EXTRA_VALUE");
            if (bean != null) {
                etName.setText(bean.realName);
                etIdCard.setText(bean.idCardNo);
            }
            rootview.findViewById(R.id.bt_auth).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }
        return rootview;
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        // Trim runs first, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            alert("请输入真实姓名");
            return;
        }
        // Only the length and characters are checked, not the checksum. "12345678901234567X"
        // passes, while 17 characters, or an X anywhere but last, fails.
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            alert("请输入正确的身份证号");
            return;
        }
        AuthLogic.submitCommonAuth(getContext(), name, idCard, dialog, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage commonMessage, String allResponseString) {
                // The event is posted even when the activity is already gone. Only the alert and
                // finish need the activity.
                EventBusManager.post(new CommonAuthSuccess());
                if (getActivity() != null) {
                    alert("认证资料已提交");
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is released here because it was created in onCreateView with this fragment's
        // context.
        if (dialog != null) {
            dialog.release();
        }
    }
}
