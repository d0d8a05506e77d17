/*
 * Loads the bundled help list page from app assets into the hybrid web view. The first time the
 * page requests the "viewlocation" action and the base class has no handler for it, it supplies a
 * handler that draws a guide overlay. The shown flag is kept in LocalCache, so it persists across
 * fragment instances.
 */
package com.welvivik.driverapp.modules.helpmanual;

import android.os.Bundle;
import android.text.TextUtils;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.utils.LocalCache;

/**
 * 帮助手册
 */
public class HelpManualFragment extends NewWebviewFragment {
    private static final String TAG = HelpManualFragment.class.getSimpleName();
    private static final String URL_HELP_LIST = "file:///android_asset/www/hys-helpList/helpList.html";

    @Override
    protected String onConfigURL(Bundle savedInstanceState) {
        return URL_HELP_LIST;
    }

    @Override
    public SimpleActionHandler createActionHandler(String actionKey) {
        LocalCache localCache = new LocalCache(MyAppliation.getApplication());
        boolean guideShown = localCache.getBoolean("high_lighter_guide_help", false);
        SimpleActionHandler handler = super.createActionHandler(actionKey);
        // The flag is written before the handler runs, so later requests fall through to whatever
        // the base class returns.
        if (!guideShown && handler == null && TextUtils.equals(actionKey, "viewlocation")) {
            localCache.putBoolean("high_lighter_guide_help", true);
            handler = new ViewScreenLocationHandler(this);
        }
        return handler;
    }
}
