/*
 * Opens each web-page screen under Robolectric and checks the URL its WebView loaded, which
 * carries the logged-in user's token and ids. open() builds the activity, lets the delayed page
 * load run and waits for a loaded URL. pageSends() then calls sendMessage on the mobileAgent
 * object the screen registered, as page script would, and each test reads what the screen did from
 * started activities, bar colours, toasts or the last evaluated script. The steward test instead
 * feeds locations into the shadow LocationManager and counts the positions the stub received.
 */
package com.welvivik.driverapp.modules;

import static com.welvivik.driverapp.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.analysis.AnalysisActivity2;
import com.welvivik.driverapp.modules.authentication.AuthenMainActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.fault.FaultActivity;
import com.welvivik.driverapp.modules.forum.DriverBBSActivity;
import com.welvivik.driverapp.modules.helpmanual.HelpManualActivity;
import com.welvivik.driverapp.modules.jifen.JifenDetailActivity;
import com.welvivik.driverapp.modules.jifen.JifenStoreActivity;
import com.welvivik.driverapp.modules.jifen.JifenTaskActivity;
import com.welvivik.driverapp.modules.maintain.MaintainActivity;
import com.welvivik.driverapp.modules.recommend.RecommendActivity;
import com.welvivik.driverapp.modules.steward.StewardActivity;
import com.welvivik.driverapp.modules.trafficpay.TrafficPayActivity;
import com.welvivik.driverapp.modules.trafficpay.WXPayActivity;
import com.welvivik.driverapp.modules.waybill.WayBillActivity;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The screens on web pages open the right page for the logged-in user and car, and do what their
 * bridge actions say (the page's calls go through the injected mobileAgent, as the page would make them).
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Starts the screen with a plain intent naming its own class.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the page loads 100 ms after the view
        // The WebView is looked up on every poll because it may only appear after setup(); the
        // wait ends once it has loaded a URL.
        TestSupport.waitFor(() -> webView(activity) != null && shadowOf(webView(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    private static String url(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** What the page does: window.mobileAgent.sendMessage(action, params, callbackName). */
    private static void pageSends(Activity activity, String action, String params, String callback) {
        ((SimpleInjectJsMobileAgent) shadowOf(webView(activity)).getJavascriptInterface("mobileAgent")).sendMessage(action, params, callback);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void jifenTask_pageForTheUser_goPageRoutingTable_noCarRule_backKeyCloses() {
        TestSupport.login();
        CarManager.clearCache(); // no car known yet (another test may have fetched the driver's car list)
        JifenTaskActivity activity = open(JifenTaskActivity.class);
        // The task page URL starts with the token query and ends with this user's id plus fixed
        // distId and appType values.
        assertTrue(url(activity).startsWith("http://h5-server.example:18080/driverh5/hys-Integral/task.html?token="));
        assertTrue(url(activity).endsWith("&userId=" + UserInfoManager.getCurrentUserBaseInfo().getUserId() + "&distId=1&appType=1"));

        // Insertion order is kept, so routes are tried, and failures reported, in the order
        // written.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("JIFEN_STORE", JifenStoreActivity.class);
        routes.put("JIFEN_DETAIL", JifenDetailActivity.class);
        routes.put("FORUM", DriverBBSActivity.class);
        routes.put("ADD_CAR", MyCarActivity.class);
        routes.put("SERVICE_SUBSCRIBE", MyCarActivity.class); // no car yet: add one first
        routes.put("SERVICE_RATE", MyCarActivity.class);
        routes.put("AUTHENTICATION", AuthenMainActivity.class);
        routes.put("SAFE", AnalysisActivity2.class);
        routes.put("NEWS", RecommendActivity.class);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            pageSends(activity, "goPage", "{\"pageName\":\"" + route.getKey() + "\"}", null);
            // getNextStartedActivity removes the intent it returns, so each loop turn sees only
            // the screen its own goPage started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The route key is the failure message, naming which pageName led to the wrong screen.
            assertEquals(route.getKey(), route.getValue().getName(), started.getComponent().getClassName());
        }

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing()); // at the page's first entry the back key closes the screen
    }

    @Test
    public void jifenStoreAndHistory_openTheirPages() {
        TestSupport.login();
        assertTrue(url(open(JifenStoreActivity.class)).contains("?token="));
        assertTrue(url(open(JifenDetailActivity.class)).startsWith("http://h5-server.example:18080/driverh5/hys-Integral/integralDetails.html?token="));
    }

    @Test
    public void forum_opensItsPage() {
        TestSupport.login();
        assertTrue(url(open(DriverBBSActivity.class)).startsWith("http://h5host.example:18080/driverh5/forum/index.html?token="));
    }

    @Test
    public void fault_statusRecoloursTitleAndStatusBar() {
        TestSupport.login();
        FaultActivity activity = open(FaultActivity.class);
        assertTrue(url(activity).startsWith("http://h5host.example:18080/driverh5/hys-fault/faultDiagnosis.html?token="));
        // The last status is the no-fault result, which returns both bars to the normal title-bar
        // colour after the three alerting ones.
        Map<String, Integer> colours = new LinkedHashMap<>();
        colours.put("processing", R.color.fault_diagnose_processing);
        colours.put("http_success_has_fault_code", R.color.fault_diagnose_has_fault_code);
        colours.put("http_failure", R.color.fault_diagnose_has_error);
        colours.put("http_success_no_fault_code", R.color.titlebar_bg);
        View titlebar = ((TitlebarActivity) activity).getTitleBarView();
        for (Map.Entry<String, Integer> status : colours.entrySet()) {
            pageSends(activity, "notifyDiagnoseStatus", "{\"status\":\"" + status.getKey() + "\"}", null);
            int expected = activity.getResources().getColor(status.getValue());
            // Each status must set the same colour on the title bar background and on the window's
            // status bar.
            assertEquals(status.getKey(), expected, ((ColorDrawable) titlebar.getBackground()).getColor());
            assertEquals(status.getKey(), expected, activity.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void maintainWaybillNewsSteward_openTheirPagesForUserAndCar() {
        TestSupport.login();
        assertTrue(url(open(MaintainActivity.class)).startsWith("http://h5host.example:18080/driverh5/hys-keep/keep.html?token="));
        assertTrue(url(open(WayBillActivity.class)).startsWith("http://driver-h5.example:18080/driverh5/bill/driver/waybill/index.html?token="));
        // The recommend page is opened at an exact URL that carries no token.
        assertEquals("http://h5host.example:18080/driverh5/liberate/index.html", url(open(RecommendActivity.class)));
        // The steward page names the user in a userId parameter rather than at a fixed position.
        assertTrue(url(open(StewardActivity.class)).contains("userId=" + UserInfoManager.getCurrentUserBaseInfo().getUserId()));
    }

    @Test
    public void steward_startLoc_reportsEachFixToTheStub_untilExit() {
        TestSupport.login();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // startLoc runs with both location permissions already held, so the test follows the path
        // where locations are requested.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.android.controller.ActivityController<com.welvivik.driverapp.modules.home.MainActivity> main =
                Robolectric.buildActivity(com.welvivik.driverapp.modules.home.MainActivity.class).setup();
        // Counting first separates this test's reports from those already in the shared positions
        // list.
        int before = com.welvivik.stub.MoreEndpoints.positions.size();
        main.get().startLoc();
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Three locations: the first two arrive while the screen lives, the third after it is
        // destroyed.
        for (double lat : new double[]{29.72, 29.73, 29.74}) {
            if (lat == 29.74) {
                main.destroy(); // leaving stops the reports
            }
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(106.63);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            // simulateLocation hands the location to listeners registered with the shadow
            // LocationManager.
            shadowOf(lm).simulateLocation(fix);
            // Advances the main looper 31 seconds so any timed report due within that span runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
            // Expects one report after 29.72 and two from then on; the third location must add
            // none, which the exact count after the loop confirms.
            TestSupport.waitFor(() -> com.welvivik.stub.MoreEndpoints.positions.size() >= before + (lat == 29.72 ? 1 : 2));
        }
        assertEquals(before + 2, com.welvivik.stub.MoreEndpoints.positions.size());
        // Index before + 1 is the second report, sent for the 29.73 location.
        assertEquals("29.73", com.welvivik.stub.MoreEndpoints.positions.get(before + 1).get("lat").getAsString());
        // The first report carries the logged-in user's id.
        assertEquals(UserInfoManager.getCurrentUserBaseInfo().getUserId(), com.welvivik.stub.MoreEndpoints.positions.get(before).get("userId").getAsString());
    }

    @Test
    public void trafficPay_withoutUserInfo_saysSoAndCloses() {
        // No login here, so the screen has no user info and must close after its toast.
        Activity activity = Robolectric.buildActivity(TrafficPayActivity.class).setup().get();
        // Polls the latest toast until it is the user-info error, then checks the screen is
        // finishing.
        TestSupport.waitFor(() -> "用户信息异常".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wxPay_withoutWeChat_pageIsToldItFailed() {
        TestSupport.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayActivity.class).putExtra("url", "http://h5.example:18080/driverh5/pay/index.html");
        WXPayActivity activity = open(WXPayActivity.class, intent);
        // A payResult call with WeChat pay arguments, naming payDone as the function the answer is
        // sent to.
        pageSends(activity, "payResult", "{\"arguments\":{\"appid\":\"YOUR_WECHAT_APP_ID\",\"partnerId\":\"1900000109\",\"prepayId\":\"wx1\","
                + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"S\"}}", "payDone");
        String answer = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // Without WeChat the screen answers through evaluated script: a payDone(...) call whose
        // argument carries status -1.
        assertTrue(answer, answer.startsWith("payDone(") && answer.contains("\"status\":-1"));
    }

    /** After a recreation the restored page still gets the back key (recommend) and the activity's results (steward). */
    @Test
    public void recreated_backKeyStillReachesThePage_stewardTakesAResult() {
        TestSupport.login();
        Activity recommend = recreated(RecommendActivity.class);
        recommend.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(recommend.isFinishing()); // at the page's first entry the back key closes the screen

        StewardActivity steward = recreated(StewardActivity.class);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        steward.startActivityForResult(pick, 1);
        // A cancelled result with no data; the test passes if delivering it to the recreated
        // screen throws nothing.
        shadowOf(steward).receiveResult(pick, Activity.RESULT_CANCELED, null); // goes to the restored page without a crash
    }

    /**
     * Builds the screen, lets its page load, then recreates it and returns the new instance, so
     * the page the tests act on is the restored one.
     */
    private static <T extends Activity> T recreated(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page loads 100 ms after the view
        return controller.recreate().get();
    }

    @Test
    public void helpManual_opensItsPage() {
        TestSupport.login();
        HelpManualActivity activity = open(HelpManualActivity.class);
        // The help page is a bundled asset loaded by file URL, with no token.
        assertEquals("file:///android_asset/www/hys-helpList/helpList.html", url(activity));
        assertFalse(webView(activity).getSettings().getAllowUniversalAccessFromFileURLs()); // the file page reaches no other origin
    }
}
