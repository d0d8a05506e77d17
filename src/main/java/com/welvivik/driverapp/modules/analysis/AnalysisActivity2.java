/*
 * Hosts AnalysisFragment2 in a title-bar activity and hands key presses to it, so the fragment's
 * web view decides what Back does.
 */
package com.welvivik.driverapp.modules.analysis;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.common.logic.CommonWebRequest;

public class AnalysisActivity2 extends TitlebarActivity {

    private static final String TAG = "AnalysisActivity2";

    private AnalysisFragment2 mAnalysisFragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the burypoint call runs and the fragment is added; after recreation
        // the fragment manager has already restored it, so it is fetched instead of adding a
        // second copy.
        if (savedInstanceState == null) {
            CommonWebRequest.burypoint(getContext(), "1");
            mAnalysisFragment2 = new AnalysisFragment2();
            showFragment(mAnalysisFragment2, false);
        } else {
            mAnalysisFragment2 = (AnalysisFragment2) getCurrentFragment();
        }
    }

    /**
     * 拦截物理键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwards only while the fragment is attached; its return value is passed back unchanged.
        if (mAnalysisFragment2 != null && mAnalysisFragment2.isAdded()) {
            return mAnalysisFragment2.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
