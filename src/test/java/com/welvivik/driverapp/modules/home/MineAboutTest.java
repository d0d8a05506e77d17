/*
 * Checks the rows of the Mine tab and the About screen on the stub server. setUp resets the stub
 * points from a deep copy of the seed, presets the guide flag and logs in. The Mine test waits
 * until the points row shows 120, then clicks each row and checks the started activity through two
 * parallel arrays. It then builds the butler and traffic pay screens from their started intents to
 * read the URL their web view loads. The About test checks the version text and the intents from
 * the terms, phone and introduction rows.
 */
package com.welvivik.driverapp.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.authentication.AuthenMainActivity;
import com.welvivik.driverapp.modules.butler.ButlerActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.common.AboutActivity;
import com.welvivik.driverapp.modules.common.ServiceClauseActivity;
import com.welvivik.driverapp.modules.common.WebviewActivity;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.helpmanual.HelpManualActivity;
import com.welvivik.driverapp.modules.jifen.JifenStoreActivity;
import com.welvivik.driverapp.modules.jifen.JifenTaskActivity;
import com.welvivik.driverapp.modules.mycoupon.MyCouponActivity;
import com.welvivik.driverapp.modules.source.GoodsSourceTabActivity;
import com.welvivik.driverapp.modules.subscribe.MySubscribeListActivity;
import com.welvivik.driverapp.modules.trafficpay.TrafficPayActivity;
import com.welvivik.driverapp.modules.user.AccountModifyNameActivity;
import com.welvivik.driverapp.modules.user.BindPhoneActivity1;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.driverapp.utils.UrlHelper;
import com.welvivik.stub.HomeEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The Mine tab's rows, and About. */
@RunWith(RobolectricTestRunner.class)
public class MineAboutTest {

    @Before
    public void setUp() {
        TestSupport.server();
        HomeEndpoints.points = TestSupport.server().seed.getAsJsonObject("points").deepCopy();
        new LocalCache(RuntimeEnvironment.getApplication()).putBoolean("home_high_lighter_guide", true);
        TestSupport.login();
    }

    @Test
    public void mineTabShowsTheDriverAndOpensEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_user).performClick();
        // The row can exist before its value arrives, so the wait also needs the points text to
        // match.
        TestSupport.waitFor(() -> activity.findViewById(R.id.row_mine_store) != null
                && "积分 120".equals(value(activity, R.id.row_mine_store)));
        String name = TestSupport.server().users.get(TestSupport.DRIVER_PHONE).get("name").getAsString();
        assertEquals(name, ((TextView) activity.findViewById(R.id.tv_mine_name)).getText().toString());
        // The task row reports the seeded count of two pending tasks.
        assertEquals("2个任务待完成", value(activity, R.id.row_mine_task));

        // rows and screens are parallel: rows[i] must open screens[i], so both arrays need the
        // same order and length.
        int[] rows = {R.id.row_mine_car, R.id.row_mine_subscribe, R.id.row_mine_handbook, R.id.row_mine_coupon,
                R.id.row_mine_task, R.id.row_mine_store, R.id.row_mine_auth, R.id.row_mine_goods,
                R.id.row_mine_name, R.id.row_mine_phone, R.id.row_mine_about};
        Class<?>[] screens = {MyCarActivity.class, MySubscribeListActivity.class, HelpManualActivity.class, MyCouponActivity.class,
                JifenTaskActivity.class, JifenStoreActivity.class, AuthenMainActivity.class, GoodsSourceTabActivity.class,
                AccountModifyNameActivity.class, BindPhoneActivity1.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(screens[i].getSimpleName(), next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The rename screen gets the current name in the username extra.
            if (rows[i] == R.id.row_mine_name) {
                assertEquals(name, next.getStringExtra("username"));
            }
        }

        // the driving butler opens on its recommend page; traffic pay on its page for the current car
        String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
        activity.findViewById(R.id.row_mine_butler).performClick();
        // The butler screen is built from the intent that was actually started, so its web view
        // loads the real page URL.
        ButlerActivity butler = Robolectric.buildActivity(ButlerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("http://butler.example:18080/driverh5/butler/index.html?token=" + token,
                loadedUrl(butler));
        activity.findViewById(R.id.row_mine_trafficpay).performClick();
        TrafficPayActivity pay = Robolectric.buildActivity(TrafficPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        String url = loadedUrl(pay);
        // Only a prefix is compared: token, the seeded car's VIN and plate, and the name of the
        // mainDriver parameter; that parameter's value is not checked.
        assertTrue(url, url.startsWith("http://h5.example:18080/driverh5/trafficRecharge/index.html?token="
                + token + "&vin=LFWSB2A51HA000001&carNumber=鲁A12345&mainDriver="));
    }

    @Test
    public void aboutShowsVersionAndOpensTermsDialAndIntroduction() {
        // About is built with no intent; its version text must read 1.1.50.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestSupport.waitFor(() -> about.findViewById(R.id.tv_version) != null);
        assertEquals("1.1.50", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_law).performClick();
        assertEquals(ServiceClauseActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.rl_tel).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data is tel: followed by whatever tv_tel shows.
        assertEquals(Uri.parse("tel:" + ((TextView) about.findViewById(R.id.tv_tel)).getText()), dial.getData());

        about.findViewById(R.id.rl_updateintroduce).performClick();
        Intent intro = shadowOf(about).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intro.getComponent().getClassName());
        // Here the token goes through UrlHelper.UrlEncode, while the statistics url in HomeTest
        // uses it as it is.
        assertEquals(String.format("%s?token=%s&appType=2", URLs.ABOUT_UPDATE_INTRODUCE,
                UrlHelper.UrlEncode(UserInfoManager.getCurrentUserBaseInfo().getToken())), intro.getStringExtra("url"));
        assertEquals("功能介绍", intro.getStringExtra("title"));
    }

    /**
     * Runs the main looper 200 ms, which covers the delayed load, then returns the last URL loaded
     * by the screen's web view.
     */
    private static String loadedUrl(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page loads 100 ms after the view
        return shadowOf(TestSupport.webView(screen)).getLastLoadedUrl();
    }

    /**
     * Reads the tv_mine_row_value text inside the given row view.
     */
    private static String value(MainActivity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_mine_row_value)).getText().toString();
    }
}
