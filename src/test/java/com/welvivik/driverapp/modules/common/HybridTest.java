/*
 * Robolectric tests for the two web bridges and the screens that host them, driven without a real
 * page. Each test opens a screen with the `open` helper, finds its XWebView, then calls the
 * injected mobileAgent through `send`, which idles the main looper afterwards. Assertions read the
 * last script the shadow web view evaluated, the started intents, toasts and dialogs. `setUp`
 * starts the test server and logs in before every test, so tokens and the phone number in the
 * answers come from that session. `pageLoaded` and `canStep` replace the web engine so that
 * progress and history stepping behave like a loaded page.
 */
package com.welvivik.driverapp.modules.common;

import static com.welvivik.driverapp.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.framework.hybrid.NewWebviewActivity;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.modules.driving.DrivingTest;
import com.welvivik.driverapp.modules.home.TestActivity;
import com.welvivik.driverapp.modules.jifen.JifenTaskActivity;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.widget.DialogActivity;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.XWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The web bridges. Robolectric runs no page: each test calls the injected
 * mobileAgent as a page would and checks what the app does and the script it runs in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridTest {
    /**
     * Base page for every bridge test; child windows reuse it with a `child` query parameter, so
     * the URL the child receives can be matched exactly.
     */
    private static final String PAGE = "http://h5host.example:18080/driverh5/page.html";

    /**
     * Runs before each test: server first, then login, because the token the assertions read from
     * UserInfoManager only exists after login.
     */
    @Before
    public void setUp() {
        server();
        TestSupport.login();
    }

    /** A page opens a child window for a result; the child's setResult comes back to the page's onResult. */
    @Test
    public void legacyPageGetsTheResultOfTheWindowItOpened() {
        // The title extra shows in the title bar, and the url extra is what the web view loads, as
        // the next two assertions check.
        WebviewActivity parent = open(WebviewActivity.class, new Intent().putExtra("url", PAGE).putExtra("title", "横幅"));
        XWebView webView = legacyWebView(parent);
        assertEquals("横幅", parent.getTitleBarView().getTextviewTitle().getText().toString());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // openNewWindow starts the child screen for a result, so the intent is read from the
        // for-result queue rather than from the plain started activities.
        send(webView, "openNewWindow", "{\"url\":\"" + PAGE + "?child=1\",\"title\":\"子页\"}", null);
        Intent childIntent = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(PAGE + "?child=1", childIntent.getStringExtra("url"));

        WebviewActivity child = open(WebviewActivity.class, childIntent);
        // The child's setResult sets RESULT_OK on the child screen and puts the JSON into its
        // result intent, which is later handed to the parent.
        send(legacyWebView(child), "setResult", "{\"carId\":\"c1\"}", null);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());

        // Delivers the child's result intent to the parent as the system would after the child
        // finishes, which triggers the page callback.
        shadowOf(parent).receiveResult(childIntent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        // The result JSON reaches the page as an escaped JavaScript string literal inside
        // onResult("…"), so its inner double quotes arrive backslash-escaped.
        assertEquals("onResult(\"{\\\"carId\\\":\\\"c1\\\"}\");", shadowOf(webView).getLastEvaluatedJavascript());

        send(webView, "openNewWindow", "{\"url\":\"" + PAGE + "?child=2\",\"title\":\"子页\"}", null);
        Intent secondIntent = shadowOf(parent).getNextStartedActivityForResult().intent;
        WebviewActivity second = open(WebviewActivity.class, secondIntent);
        send(legacyWebView(second), "setResult", "{\"remark\":\"driver's car\"}", null); // a quote in the result stays text
        shadowOf(parent).receiveResult(secondIntent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        // The apostrophe is left unescaped because the literal is double-quoted; only the double
        // quotes and the backslashes are escaped.
        assertEquals("onResult(\"{\\\"remark\\\":\\\"driver's car\\\"}\");", shadowOf(webView).getLastEvaluatedJavascript());
        // a window closed before its page loads, 100 ms after opening
        Robolectric.buildActivity(WebviewActivity.class, secondIntent).setup().destroy();
        // Advancing the clock past the delay runs any work the destroyed window posted; the test
        // fails if that work throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A page of the new bridge gets the logged-in user through getUserInfo. */
    @Test
    public void newBridgePageGetsTheUserInfo() {
        NewWebviewActivity activity = open(NewWebviewActivity.class, new Intent().putExtra("url", PAGE));
        XWebView webView = newWebView(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        send(webView, "getUserInfo", null, "onUser");
        String answer = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer is the callback name wrapped around a JSON object whose success field is
        // first; the following fields are only checked for being present.
        assertTrue(answer, answer.startsWith("onUser({\"success\":true,"));
        assertTrue(answer, answer.contains("\"phone\":\"" + TestSupport.DRIVER_PHONE + "\""));
        // The expected token is read from the live session instead of a constant, so it matches
        // whatever the login in setUp produced.
        assertTrue(answer, answer.contains("\"token\":\"" + UserInfoManager.getCurrentUserBaseInfo().getToken() + "\""));
    }

    /** The work-order progress page loads with the user's token and the order, and closes from the page. */
    @Test
    public void workOrderProgressPageLoadsAndCloses() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class,
                new Intent().putExtra("title", "工单进度").putExtra("woCode", "WO1")).setup().get();
        XWebView webView = activity.findViewById(R.id.webview);
        // The progress page URL carries the session token and the woCode extra as query
        // parameters, in that order.
        assertEquals("http://h5.example:18080/driverh5/progress/index.html?token="
                + UserInfoManager.getCurrentUserBaseInfo().getToken() + "&woCode=WO1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("工单进度", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());

        send(webView, "close", null, null);
        // close from the page finishes the hosting DialogActivity.
        assertTrue(activity.isFinishing());
    }

    /** location (new bridge): with no provider on the page hears it failed; then the fix, described by the geocoder. */
    @Test
    public void newBridgeLocationAnswersThePlace() {
        XWebView webView = newWebView(open(NewWebviewActivity.class, new Intent().putExtra("url", PAGE)));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location switched off, the request has no provider and is answered at once with the
        // failure object, code 0.
        shadowOf(lm).setLocationEnabled(false);
        send(webView, "location", null, "onLoc");
        assertEquals("onLoc({\"success\":false,\"code\":0,\"message\":\"定位失败\"})", shadowOf(webView).getLastEvaluatedJavascript());

        shadowOf(lm).setLocationEnabled(true);
        send(webView, "location", null, "onLoc");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.6625);
        fix.setLongitude(117.0215);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed realtime are set, because Location.isComplete
        // needs both for a fix to be accepted.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        // The fix is delivered through the main looper, so it has to be idled before the answer
        // can be read.
        idle();
        String answer = shadowOf(webView).getLastEvaluatedJavascript();
        // Coordinates come back as strings, and the address is the geocoder's text for that fix.
        assertTrue(answer, answer.startsWith("onLoc({\"success\":true,") && answer.contains("\"longitude\":\"117.0215\"")
                && answer.contains("\"latitude\":\"36.6625\"") && answer.contains("\"address\":\"山东省济南市历下区泺源大街1号\""));
    }

    /** image (new bridge): a photo from the album is watermarked, uploaded to the file service and its size and URL answered. */
    @Test
    public void newBridgeImageUploadsTheAlbumPhoto() {
        NewWebviewActivity activity = open(NewWebviewActivity.class, new Intent().putExtra("url", PAGE));
        XWebView webView = newWebView(activity);
        // imageSelectType 2 chooses the album, which the next assertion checks by the ACTION_PICK
        // intent it starts.
        send(webView, "image", "{\"imageSelectType\":2}", "onImage");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(albumPhoto(400, 300)));
        // The watermark and upload finish later, so the test polls; String.valueOf turns a null
        // "no script yet" into the text "null", which fails the prefix check instead of throwing.
        TestSupport.waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("onImage("));
        String answer = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("onImage({\"success\":true,"));
        // Width and height are those of the picked JPEG (400 by 300), sent as strings.
        assertTrue(answer, answer.contains("\"width\":\"400\"") && answer.contains("\"height\":\"300\""));
        // The JSON escapes each slash as \/, so the file URL prefix is matched in that escaped
        // form.
        assertTrue(answer, answer.contains("\"filePath\":\"http:\\/\\/service.example:18080\\/fsm\\/fsevice\\/file?id="));
    }

    /** TestActivity shows the album photo picked through its button; DrivingTest loads its local page. */
    @Test
    public void photoTestAndDrivingTestScreensWork() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(pm.resolveActivity(new Intent(test, TestActivity.class), 0));
        // The first child of android.R.id.content is the layout root; its first child is the
        // button that opens the source chooser.
        ViewGroup layout = (ViewGroup) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        // Item 1 of the chooser dialog is the one that starts the album pick read on the next
        // line.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(test).getNextStartedActivityForResult().intent;
        shadowOf(test).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(albumPhoto(200, 100)));
        ImageView photo = test.findViewById(R.id.img_photo);
        TestSupport.waitFor(() -> { // Picasso hands results over in 200 ms batches: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable() != null;
        });
        // The drawable's intrinsic width equals the 200-pixel width of the generated photo.
        assertEquals(200, photo.getDrawable().getIntrinsicWidth());

        DrivingTest driving = Robolectric.buildActivity(DrivingTest.class).setup().get();
        assertNotNull(pm.resolveActivity(new Intent(driving, DrivingTest.class), 0));
        // DrivingTest loads a bundled asset page rather than a remote one.
        assertEquals("file:///android_asset/drivingHousekeeper.html", shadowOf((WebView) driving.findViewById(R.id.wb)).getLastLoadedUrl());
    }

    /**
     * Legacy bridge: the date picker answers callbackFromApp; a nav-bar button calls the page's function; sharing
     * with no WeChat says so (legacy and new bridge); a link is shared as the page gave it.
     */
    @Test
    public void legacyDatePickerNavBarButtonAndShare() {
        WebviewActivity activity = open(WebviewActivity.class, new Intent().putExtra("url", PAGE));
        XWebView webView = legacyWebView(activity);

        // The picker answers through callbackFromApp, not through a named callback, so no callback
        // name is passed.
        send(webView, "call_datetime_picker", null, null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 2 comes back as 03 in the string handed to
        // callbackFromApp.
        picker.getDatePicker().updateDate(2024, 2, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("callbackFromApp('2024-03-05')", shadowOf(webView).getLastEvaluatedJavascript());

        // actionCallBackName is the page function the right title-bar button calls; the button
        // stays hidden until this message arrives.
        send(webView, "addNavBarRightButton", "{\"text\":\"分享\",\"actionCallBackName\":\"doShare\"}", null);
        idle();
        View right = activity.findViewById(R.id.tv_title_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertEquals("doShare()", shadowOf(webView).getLastEvaluatedJavascript());

        // The url carries a token query parameter; with the messaging app missing, only the toast
        // is checked here.
        send(webView, "share", "{\"title\":\"t\",\"content\":\"c\",\"url\":\"" + PAGE + "?token=x\",\"shareType\":0}", null);
        assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());

        XWebView newBridge = newWebView(open(NewWebviewActivity.class, new Intent().putExtra("url", PAGE)));
        send(newBridge, "share", "{\"title\":\"t\",\"url\":\"" + PAGE + "\"}", "onShared");
        // The new bridge reports the same missing app through its callback with code -1 instead of
        // a toast.
        assertEquals("onShared({\"success\":false,\"code\":-1,\"message\":\"未安装微信\"})", shadowOf(newBridge).getLastEvaluatedJavascript());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with this name makes the share code find the app, so it goes on to
        // the sharing step.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        send(webView, "share", "{\"title\":\"t\",\"content\":\"c\",\"url\":\"" + PAGE + "\",\"shareType\":0}", null);
        // Title, content and url are joined by newlines in the toast text.
        assertEquals("分享失败,分享组件未集成，无法分享: t\nc\n" + PAGE, ShadowToast.getTextOfLatestToast()); // shared as given, no token
    }

    /**
     * New bridge: handlers are cached per action (show and hide each reach their own, also on repeat), the
     * progress shown is the one hidden, an unknown action is dropped.
     */
    @Test
    public void newBridgeReusesTheHandlerOfEachAction() {
        NewWebviewActivity activity = open(NewWebviewActivity.class, new Intent().putExtra("url", PAGE));
        XWebView webView = newWebView(activity);
        View titleBar = activity.getTitleBarView();

        // Hide, show, then hide again: the second hide checks that the cached handler still works
        // on reuse.
        send(webView, "hideNavigationBar", null, null);
        assertEquals(View.GONE, titleBar.getVisibility());
        send(webView, "showNavigationBar", null, null);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        send(webView, "hideNavigationBar", null, null);
        assertEquals(View.GONE, titleBar.getVisibility());

        send(webView, "showProgress", null, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // hideProgress must close the very dialog showProgress opened, so the same Dialog object
        // is checked.
        send(webView, "hideProgress", null, null);
        assertFalse(progress.isShowing());

        // The new bridge drops an unknown action silently, so the last evaluated script must stay
        // what it was; the DialogActivity agent below answers it with a failure instead.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        send(webView, "noSuchAction", "{}", "onAnswer");
        assertEquals(before, shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    /** New bridge: imgSwiper without params and a screenshot margin without width and height are taken without a crash. */
    @Test
    public void newBridgeTakesPartialParams() {
        NewWebviewActivity activity = open(NewWebviewActivity.class, new Intent().putExtra("url", PAGE));
        XWebView webView = newWebView(activity);
        send(webView, "imgSwiper", null, null);
        // The margin has left and top but no width or height, and the save still reports success
        // in a toast.
        send(webView, "screenshot2PhotoAlbum", "{\"margin\":{\"left\":\"0\",\"top\":\"0.1\"}}", null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The agent answers an action nobody takes, and parameters that are not a JSON object, with a failure. */
    @Test
    public void agentRejectsUnknownActionsAndBadParams() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("woCode", "WO1")).setup().get();
        XWebView webView = activity.findViewById(R.id.webview);

        // This agent answers an unknown action with code -1 and names the action in the message.
        send(webView, "noSuchAction", "{}", "onAnswer");
        assertEquals("onAnswer({\"success\":false,\"code\":-1,\"message\":\"不支持的action: noSuchAction\"})",
                shadowOf(webView).getLastEvaluatedJavascript());
        // Params that are not a JSON object give code -2 and the action is not run, so the screen
        // keeps running.
        send(webView, "close", "not json", "onAnswer");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("\"code\":-2"));
        assertFalse(activity.isFinishing());
    }

    /**
     * The back key: with history the web view goes back and the screen stays; at the first entry the screen closes.
     * A page that asks for the back key (JifenTask) is asked first when it has history, and its false answer goes back.
     */
    @Test
    public void backKeyGoesBackThenClosesTheScreen() {
        WebviewActivity activity = open(WebviewActivity.class, new Intent().putExtra("url", PAGE));
        ShadowWebView shadow = shadowOf(legacyWebView(activity));
        // With history, the back key calls goBack once and leaves the screen open.
        shadow.setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history, the same key finishes the screen.
        shadow.setCanGoBack(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        JifenTaskActivity jifen = open(JifenTaskActivity.class, new Intent());
        // pageLoaded makes the engine report progress 100, so the screen treats the page as loaded
        // and asks it first.
        XWebView page = pageLoaded(legacyWebView(jifen));
        shadowOf(page).setCanGoBack(true);
        jifen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("callWindowFun('onBackKeyDown',null,'1')"));
        // While the page has not answered, no goBack happens.
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        ((SimpleInjectJsMobileAgent) shadowOf(page).getJavascriptInterface("mobileAgent")).callWindowFun("onBackKeyDown", null, "1");
        // The page answering false means it did not handle the key, so the screen goes back once
        // and stays open.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("[false]");
        idle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(jifen.isFinishing());
    }

    /** New bridge: jumpToHistory lands on the entry it names. */
    @Test
    public void newBridgeJumpsToTheHistoryEntry() {
        // pageLoaded lets goBackOrForward check its steps against the shadow's history.
        XWebView webView = pageLoaded(newWebView(open(NewWebviewActivity.class, new Intent().putExtra("url", PAGE))));
        for (String entry : new String[]{"#a", "#b", "#c"}) {
            shadowOf(webView).pushEntryToHistory(PAGE + entry);
        }
        // After three pushes the current entry is #c; stepping -2 is in range, so the current
        // entry becomes #a.
        webView.goBackOrForward(-2); // at #a, with #b and #c ahead
        send(webView, "jumpToHistory", "{\"history\":\"" + PAGE + "#b\"}", null);
        assertEquals(PAGE + "#b", webView.copyBackForwardList().getCurrentItem().getOriginalUrl());
    }

    // ---- helpers

    private static <T extends TitlebarActivity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume before the clock is advanced.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advancing 200 ms runs work the screen posts with a delay after start, such as the page
        // load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static XWebView legacyWebView(TitlebarActivity activity) {
        // Only legacy screens host a WebviewFragment; any other fragment makes this cast throw.
        XWebView webView = ((WebviewFragment) activity.getCurrentFragment()).getWebView();
        assertNotNull(webView);
        return webView;
    }

    private static XWebView newWebView(TitlebarActivity activity) {
        // The new bridge's screens host a NewWebviewFragment; there is no null check, unlike the
        // legacy helper.
        return ((NewWebviewFragment) activity.getCurrentFragment()).getWebView();
    }

    /** What a page does: mobileAgent.sendMessage(action, params, callbackName). */
    private static void send(XWebView webView, String action, String params, String callbackName) {
        // The bridge is injected under the name mobileAgent; a null agent means the screen never
        // injected it.
        SimpleInjectJsMobileAgent agent = (SimpleInjectJsMobileAgent) shadowOf(webView).getJavascriptInterface("mobileAgent");
        assertNotNull(agent);
        agent.sendMessage(action, params, callbackName);
        // Idling afterwards lets answers the bridge posts to the main thread be evaluated before
        // the caller asserts.
        idle();
    }

    /** A JPEG in the album, as the gallery hands it back: a content URI the resolver opens. */
    private static Uri albumPhoto(int width, int height) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            // A blank RGB image of the requested size is encoded as JPEG; an encoding failure
            // fails the test as an AssertionError.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Width and height are concatenated into the URI, for example 400 and 300 give
        // …/media/400300, so each size gets its own URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + width + height);
        // The shadow content resolver returns this stream when the app opens the URI, as a gallery
        // result would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    /** Robolectric's web engine answers 0 and false; this one has loaded the page and steps within the shadow's history. */
    private static XWebView pageLoaded(XWebView webView) {
        // The original provider is kept so every call the proxy does not handle is passed on to it
        // unchanged.
        Object engine = ReflectionHelpers.getField(webView, "mProvider");
        // The proxy answers getProgress with 100, answers canGoBackOrForward from the shadow's
        // history through canStep, and forwards everything else.
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, method, args) -> "getProgress".equals(method.getName()) ? 100
                        : "canGoBackOrForward".equals(method.getName()) ? canStep(webView, (int) args[0]) : method.invoke(engine, args)));
        return webView;
    }

    /**
     * Valid when current index plus steps stays within the history: at index 2 of 3 entries, -2
     * gives 0 (true) and +1 gives 3 (false).
     */
    private static boolean canStep(WebView webView, int steps) {
        int to = webView.copyBackForwardList().getCurrentIndex() + steps;
        return to >= 0 && to < webView.copyBackForwardList().getSize();
    }

    /**
     * Runs only the tasks that are due now, without moving the clock as idleFor does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
