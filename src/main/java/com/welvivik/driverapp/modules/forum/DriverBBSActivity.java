/*
 * Opens the forum web page in a WebviewFragment titled 司机论坛, with the logged-in user's token added
 * as a URL-encoded query parameter. Key presses go to the fragment while it is attached, so the
 * page handles back.
 */
package com.welvivik.driverapp.modules.forum;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.UrlHelper;

/**
 * 司机论坛（H5）
 */
public class DriverBBSActivity extends TitlebarActivity {
    private static final String URL_FORUM = "http://h5host.example:18080/driverh5/forum/index.html";

    private WebviewFragment forumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // With no logged-in user the token is empty and the URL ends in "?token=". Otherwise,
            // encoding keeps characters such as + or & from breaking the query.
            String token = UserInfoManager.getCurrentUserBaseInfo() == null ? ""
                    : UrlHelper.UrlEncode(UserInfoManager.getCurrentUserBaseInfo().getToken());
            Bundle args = new Bundle();
            args.putString("url", String.format("%s?token=%s", URL_FORUM, token));
            args.putString("title", "司机论坛");
            forumFragment = new WebviewFragment();
            showFragment(forumFragment, false, args);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // forumFragment is set only on first creation. After a recreation it is null, and keys
        // take the default handling.
        if (forumFragment != null && forumFragment.isAdded()) {
            return forumFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
