/*
 * Loads the lawyer consultation web page in the common web view fragment. It adds the current
 * user's token to the address so the page receives the login.
 */
package com.welvivik.driverapp.modules.analysis.lawyer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.UrlHelper;

/**
 * @file LawyerFragment
 * @brief 律师咨询
 */

public class LawyerFragment extends WebviewFragment {

    private static final String URL_LAWYER_ROOT = "https://lawyer.example/h5/index.html";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar back button closes the whole hosting activity. It does not step back
        // through web history.
        getTitlebar().setOnBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    protected void onInitData(Bundle bundle) {
        setShowWebViewTitle(true);
        setClearHistory(false);
        // The token is read from the current user info and passed through UrlHelper.UrlEncode
        // before it is put into the query string.
        String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
        token = UrlHelper.UrlEncode(token);
        String url = String.format("%s?token=%s", URL_LAWYER_ROOT, token);
        loadURL(url);
    }
}
