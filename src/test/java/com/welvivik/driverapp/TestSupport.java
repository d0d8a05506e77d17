/*
 * Helpers shared by the Robolectric tests. server() starts one ApiServer per classloader and
 * routes HTTP through it. waitFor idles the main looper until a condition holds, so callbacks
 * posted there get to run. login sends the app's own login and user-info requests, so
 * UserInfoManager then holds a logged-in user. login calls server() first and waits on each answer
 * with waitFor before using it.
 */
package com.welvivik.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.common.logic.UserInfoWebRequest;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;
import com.welvivik.stub.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the stub API server, waiting for the main looper, logging in. */
public final class TestSupport {
    public static final String DRIVER_PHONE = "13800000001";
    public static final String DRIVER_PASSWORD = "abc12345";

    /**
     * The field is static, so every test loaded by the same classloader shares one server and the
     * accounts added to it.
     */
    private static ApiServer server;

    private TestSupport() {
    }

    /** The stub API server of this classloader (started once), set as this JVM's HTTP proxy. */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port. An IOException is rethrown unchecked
                // so callers need not declare it.
                server = new ApiServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // useAsProxy runs on every call, not only the first, and its result is what callers
        // receive.
        return server.useAsProxy();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // idle() runs only tasks that are already due and does not move the looper clock. The 10 s
        // limit is therefore measured on the wall clock.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so a callback that this very idle ran already
            // counts.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                // The 20 ms sleep gives other threads real time to deliver answers between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the seeded driver in. */
    public static void login() {
        login(DRIVER_PHONE, DRIVER_PASSWORD);
    }

    /**
     * Logs an account in through the app's own login request, stores the user as the login screen
     * does and fetches the user info (stored by the app too).
     */
    public static void login(String phone, String password) {
        server();
        Context app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous callbacks write the outcome. It holds the result
        // object on success or a failure string, and null means no answer yet.
        final Object[] result = new Object[1];
        String body = new JsonBodyBuilder()
                .put("loginName", phone)
                .put("password", password)
                .put("product", "hongyan")
                .put("deviceType", "1")
                .put("deviceId", "robolectric")
                .put("appType", "driver_mobile")
                .build();
        RequestBuilder.with(app).URL(URLs.USER_LOGIN).body(body).onSuccess(new CommonCallback<UserInfo>(UserInfo.class) {
            @Override
            public void onSuccess(UserInfo data, CommonMessage msg, String response) {
                result[0] = data;
            }

            @Override
            public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
                result[0] = "login failed: " + response + " " + e;
                return true;
            }
        }).excute();
        waitFor(() -> result[0] != null);
        // Anything but a UserInfo, including the failure string, fails the test with that value as
        // its message.
        if (!(result[0] instanceof UserInfo)) {
            throw new AssertionError(result[0]);
        }
        UserInfoManager.saveCurrentUser((UserInfo) result[0]);
        // re-reads the stored user into UserInfoManager's cache
        UserInfoManager.isUserAuthenticated();
        // The slot is cleared so the second waitFor waits for the user-info answer, not the login
        // result still held there.
        result[0] = null;
        UserInfoWebRequest.getUserInfoFromWeb(app, new UserInfoWebRequest.OnGetUserInfoCallback() {
            @Override
            public void onSuccess(UserBean userBean) {
                result[0] = userBean;
            }

            @Override
            public void onFailure(String err) {
                result[0] = "user info failed: " + err;
            }
        });
        waitFor(() -> result[0] != null);
        // A UserBean is required, and the failure string from onFailure becomes the assertion
        // message.
        if (!(result[0] instanceof UserBean)) {
            throw new AssertionError(result[0]);
        }
    }

    /** The first web view on the screen, or null. */
    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * The search is depth first in child order, and the first WebView found wins.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
