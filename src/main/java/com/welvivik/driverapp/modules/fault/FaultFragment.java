/*
 * Runs the fault diagnosis web page and recolors the title bar and status bar to follow the
 * diagnosis state the page reports. onInitData loads the page with the user's token and current
 * car id, and onConfigMobildAgentObject registers three handlers on the JS bridge: an error-view
 * handler, an analytics event handler and a message listener. The listener turns
 * notifyDiagnoseStatus messages into calls to the onDiagnose_ methods, each of which posts a color
 * change to the UI thread. onDestroy restores the default title bar color.
 */
package com.welvivik.driverapp.modules.fault;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.utils.UrlHelper;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.hybrid.actionhandler.OnReceiveMessageListener;
import com.welvivik.hybrid.actionhandler.ShowErrorViewActionHandler;
import com.welvivik.hybrid.actionhandler.UmengEventHandler;

import org.json.JSONObject;

public class FaultFragment extends WebviewFragment {
    private static final String TAG = FaultFragment.class.getSimpleName();

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // The token comes from the application's user info while carId comes from the stored
        // UserBean, so the two values are read from different places.
        String token = UrlHelper.UrlEncode(MyAppliation.getApplication().getUserInfo().getToken());
        String carId = UrlHelper.UrlEncode(UserInfoManager.getCurrentCarId());
        // The result has the form host/hys-fault/faultDiagnosis.html?token=...&carId=..., with the
        // host prefix fixed in code.
        String url = String.format("%s/hys-fault/faultDiagnosis.html?token=%s&carId=%s",
                "http://h5host.example:18080/driverh5", token, carId);
        loadURL(url);
    }

    @Override
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {
        // Starts from the superclass agent so whatever it configured is kept, then adds this
        // page's handlers.
        SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = super.onConfigMobildAgentObject();
        simpleInjectJsMobileAgent.setShowErrorViewActionHandler(new ShowErrorViewActionHandlerImpl());
        simpleInjectJsMobileAgent.setUmengEventHandler(umengEventHandler);
        simpleInjectJsMobileAgent.setOnReceiveMessageListener(new OnReceiveMessageListener() {
            @Override
            public void onReceiveMessageFromJs(@NonNull String action,
                                               @Nullable JSONObject params,
                                               @Nullable XJsCallback callBack) {
                // Actions other than notifyDiagnoseStatus are ignored.
                if ("notifyDiagnoseStatus".equals(action)) {
                    if (params == null) {
                        LogUtil.e(TAG, "参数不合法");
                    } else {
                        // optString yields an empty string when status is missing, which matches
                        // no branch, so unknown or absent statuses leave the colors unchanged.
                        // Example: {"status":"http_failure"} selects the fault_diagnose_has_error
                        // color.
                        String status = params.optString("status");
                        if ("processing".equals(status)) {
                            onDiagnose_processing();
                        } else if ("http_success_has_fault_code".equals(status)) {
                            onDiagnose_has_fault_code();
                        } else if ("http_success_no_fault_code".equals(status)) {
                            onDiagnose_no_fault_code();
                        } else if ("http_failure".equals(status)) {
                            onDiagnose_http_failue();
                        }
                    }
                }
            }
        });
        return simpleInjectJsMobileAgent;
    }

    /**
     * Any error reported by the page, whatever its code and text, shows the fragment's generic
     * error view.
     */
    private class ShowErrorViewActionHandlerImpl implements ShowErrorViewActionHandler {
        @Override
        public void onActionShowErrorView(String errCode, String errText) {
            showErrorView();
        }
    }

    /**
     * Only the event id guzhang-1 is forwarded to UmengUtils, under the id guzhang_1 with a fixed
     * label; other ids are dropped.
     */
    private UmengEventHandler umengEventHandler = new UmengEventHandler() {
        @Override
        public void onUmengEvent(String eventId, String eventName) {
            if (eventId != null && eventId.equals("guzhang-1")) {
                UmengUtils.onEvent(getActivity(), "guzhang_1", "点击【重新诊断】");
            }
        }
    };


    /**
     * Resets the bars to titlebar_bg so a diagnosis color does not remain on the host screen after
     * this fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        onDiagnose_none();
    }

    private void onDiagnose_none() {
        // Posting through runOnUI makes the view changes run on the UI thread whichever thread
        // triggered them; every onDiagnose_ method follows the same pattern.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The resource and title bar checks skip the update when the fragment has no
                // resources or no title bar at that moment.
                if (getResources() != null) {
                    TitleBarView titlebar = getTitlebar();
                    if (titlebar != null) {
                        titlebar.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
                        StatusBarUtil.setWindowStatusBarColor(getActivity(), R.color.titlebar_bg);
                    }
                }
            }
        });
    }

    private void onDiagnose_processing() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (getResources() != null) {
                    TitleBarView titlebar = getTitlebar();
                    if (titlebar != null) {
                        titlebar.setBackgroundColor(getResources().getColor(R.color.fault_diagnose_processing));
                        StatusBarUtil.setWindowStatusBarColor(getActivity(), R.color.fault_diagnose_processing);
                    }
                }
            }
        });
    }

    private void onDiagnose_has_fault_code() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (getResources() != null) {
                    TitleBarView titlebar = getTitlebar();
                    if (titlebar != null) {
                        titlebar.setBackgroundColor(getResources().getColor(R.color.fault_diagnose_has_fault_code));
                        StatusBarUtil.setWindowStatusBarColor(getActivity(), R.color.fault_diagnose_has_fault_code);
                    }
                }
            }
        });
    }

    /**
     * Uses the same default color as onDiagnose_none, so a clean result looks like the normal
     * title bar.
     */
    private void onDiagnose_no_fault_code() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (getResources() != null) {
                    TitleBarView titlebar = getTitlebar();
                    if (titlebar != null) {
                        titlebar.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
                        StatusBarUtil.setWindowStatusBarColor(getActivity(), R.color.titlebar_bg);
                    }
                }
            }
        });
    }

    /**
     * Reached for the http_failure status reported by the page.
     */
    private void onDiagnose_http_failue() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (getResources() != null) {
                    TitleBarView titlebar = getTitlebar();
                    if (titlebar != null) {
                        titlebar.setBackgroundColor(getResources().getColor(R.color.fault_diagnose_has_error));
                        StatusBarUtil.setWindowStatusBarColor(getActivity(), R.color.fault_diagnose_has_error);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
