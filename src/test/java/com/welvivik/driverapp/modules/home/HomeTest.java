/*
 * Drives MainActivity under Robolectric against the stub server and checks the home tab's banner
 * area, grid and car title, the bottom-tab badges, tab switching, back-to-exit and the first-run
 * guide. setUp moves the seeded driver's carId, carNo and vin8 into the car field, so every test
 * starts without a current car. It also resets the banners, messages and points in HomeEndpoints
 * from deep copies of the seed, and tearDown puts the car keys back. Each test logs in through
 * TestSupport before building the activity, then waits on a view condition because the screen
 * fills in only after its requests return.
 */
package com.welvivik.driverapp.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sdhs.sdk.finacesdk.net.NetWork;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.analysis.AnalysisActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.common.WebviewActivity;
import com.welvivik.driverapp.modules.common.event.UnreadMessageEvent;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.fault.FaultActivity;
import com.welvivik.driverapp.modules.maintain.MaintainActivity;
import com.welvivik.driverapp.modules.sos.SosActivity;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.driverapp.widget.BannerViewPager;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.stub.ApiServer;
import com.welvivik.stub.HomeEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;


/** The home tab (banners, statistics, ETC, the grid) and the bottom tabs with their badges. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The driver keys that together make up a current car; setUp and tearDown move exactly these
     * between the driver record and the car field.
     */
    private static final String[] CAR_KEYS = {"carId", "carNo", "vin8"};
    /**
     * Shared stub server; changes made to its driver record before TestSupport.login show up in
     * the app, as gridItemsOpenTheirScreensWithACurrentCar relies on.
     */
    private ApiServer server;
    /** The seeded driver's current car, taken away for each test (which starts with none) and put back after it. */
    private JsonObject car = new JsonObject();
    /**
     * Preferences wrapper on the test application, used to preset the guide flag and to read flags
     * the screen writes.
     */
    private LocalCache localCache;

    @Before
    public void setUp() {
        server = TestSupport.server();
        JsonObject driver = server.users.get(TestSupport.DRIVER_PHONE);
        // A key missing from the seeded driver is skipped, so tearDown will not add it back.
        for (String key : CAR_KEYS) {
            if (driver.has(key)) {
                car.add(key, driver.remove(key));
            }
        }
        // Deep copies, so tests that add, replace or change banners, messages or points leave the
        // seed as it was for later tests.
        HomeEndpoints.banners = server.seed.getAsJsonArray("banners").deepCopy();
        HomeEndpoints.messages = server.seed.getAsJsonArray("messages").deepCopy();
        HomeEndpoints.points = server.seed.getAsJsonObject("points").deepCopy();
        localCache = new LocalCache(RuntimeEnvironment.getApplication());
        // Marks the first-run guide as already shown so its overlay does not cover the screen;
        // firstRunGuideLeadsToTheMineTab sets it back to false.
        localCache.putBoolean("home_high_lighter_guide", true);
    }

    @After
    public void tearDown() {
        JsonObject driver = server.users.get(TestSupport.DRIVER_PHONE);
        // Each key is first removed, which drops anything a test set (the grid test adds car1),
        // and then only the keys setUp saved are restored.
        for (String key : CAR_KEYS) {
            driver.remove(key);
            if (car.has(key)) {
                driver.add(key, car.get(key));
            }
        }
    }

    @Test
    public void twoBannersRollWithDotsAndOpenTheirPage() {
        TestSupport.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final BannerViewPager pager = (BannerViewPager) activity.findViewById(R.id.vp_banner);
        // findViewWithTag(0) finds the first banner page by its tag; the wait needs it to exist
        // because it is clicked below.
        TestSupport.waitFor(() -> pager.getVisibility() == View.VISIBLE && pager.findViewWithTag(0) != null);

        // The seed holds two banners, so there are two pages and two dots, and the single-banner
        // image stays hidden.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_dots)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.img_oneornoBanner).getVisibility());
        // Clicking the first page starts WebviewActivity with that banner's url and title as
        // extras.
        pager.findViewWithTag(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5host.example:18080/driverh5/banner/service.html", page.getStringExtra("url"));
        assertEquals("重卡服务节", page.getStringExtra("title"));

        // no current car: the title offers to set one, and opens My cars
        TextView carTitle = findText(activity.getWindow().getDecorView(), "设置车辆");
        assertNotNull(carTitle);
        // clickUp is used because the title text may not hold the listener itself; it climbs to
        // the nearest clickable ancestor.
        clickUp(carTitle);
        assertEquals(MyCarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneBannerIsAStaticImageOpeningItsPage() {
        // Keeps only the second seeded banner and replaces the list before login, so the screen
        // loads exactly one.
        JsonArray one = new JsonArray();
        one.add(HomeEndpoints.banners.get(1));
        HomeEndpoints.banners = one;
        TestSupport.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View image = activity.findViewById(R.id.img_oneornoBanner);
        // The image gets its click listener once the banner data is applied, so
        // hasOnClickListeners marks the loaded state.
        TestSupport.waitFor(image::hasOnClickListeners);

        // With one banner the pager is gone and the static image takes the click.
        assertEquals(View.GONE, activity.findViewById(R.id.vp_banner).getVisibility());
        image.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://h5host.example:18080/driverh5/banner/safe.html", page.getStringExtra("url"));
        // This banner's page is opened with isNeedHardWare set to true.
        assertTrue(page.getBooleanExtra("isNeedHardWare", false));
    }

    @Test
    public void gridItemsOpenTheirScreensWithACurrentCar() {
        // Gives the driver a current car before login; tearDown removes these keys again.
        JsonObject driver = server.users.get(TestSupport.DRIVER_PHONE);
        driver.addProperty("carId", "car1");
        driver.addProperty("carNo", "渝A12345");
        driver.addProperty("vin8", "HA000001");
        TestSupport.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gv_hometab);
        // Eight grid items must be laid out before any of them can be clicked.
        TestSupport.waitFor(() -> grid.getChildCount() == 8);
        // With a car set, the title shows the result of carNumOrVin8 for this plate and VIN8
        // instead of the set-car prompt.
        assertNotNull(findText(activity.getWindow().getDecorView(), CarNumAndVin8Util.carNumOrVin8("渝A12345", "HA000001")));

        // screens[i] is the activity expected from grid position i; position 0 is null because the
        // loop starts at 1.
        Class<?>[] screens = {null, SosActivity.class, FaultActivity.class, AnalysisActivity.class, WebviewActivity.class, MaintainActivity.class};
        for (int i = 1; i < screens.length; i++) {
            clickItem(grid, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("item " + i, screens[i].getName(), next.getComponent().getClassName());
            // Position 4 opens the statistics page; its url is STATISTIC_DRIVE_BEHAVIOR followed
            // by the user's token, carId=car1 and a carCode built by carNumAndVin8 from the plate
            // and VIN8.
            if (i == 4) {
                // the statistics page with token, car id and plate
                String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
                assertEquals(String.format("%s?token=%s&carId=car1&carCode=%s", URLs.STATISTIC_DRIVE_BEHAVIOR, token,
                        CarNumAndVin8Util.carNumAndVin8("渝A12345", "HA000001")), next.getStringExtra("url"));
                assertEquals("驾驶行为详情", next.getStringExtra("title"));
            }
        }

        // the ETC item hands over to the ETC SDK (its stand-in says it is not available)
        clickItem(grid, 6);
        // Position 6 starts no activity; the only trace it leaves is a toast with
        // NetWork.MESSAGE_UNAVAILABLE.
        assertEquals(NetWork.MESSAGE_UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutCurrentCarCarItemsAlertAndOpenMyCars() {
        TestSupport.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gv_hometab);
        TestSupport.waitFor(() -> grid.getChildCount() == 8);

        // Positions 0 through 5 all need a current car, and setUp removed it, so each click starts
        // MyCarActivity and shows the set-car toast.
        for (int i = 0; i <= 5; i++) {
            clickItem(grid, i);
            assertEquals("item " + i, MyCarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("请设置当前车辆", ShadowToast.getTextOfLatestToast());
        }
        // Position 6 does not depend on a car and shows the same unavailable toast as when a car
        // is set.
        clickItem(grid, 6);
        assertEquals(NetWork.MESSAGE_UNAVAILABLE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsShowUnreadAndTaskBadgesAndSwitch() {
        TestSupport.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View msgDot = activity.findViewById(R.id.tab_msg).findViewById(R.id.home_tab_red_point);
        View mineDot = activity.findViewById(R.id.tab_user).findViewById(R.id.home_tab_red_point);
        // two unread messages on the stub, two pending tasks
        TestSupport.waitFor(() -> msgDot.getVisibility() == View.VISIBLE && mineDot.getVisibility() == View.VISIBLE);

        // newIntent hands the running activity a tab extra of "2", which switches it to the Mine
        // tab and selects that tab's view.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("tab", "2"));
        assertEquals(IMainView.TAB_MINEFRAGMENT, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab_user).isSelected());

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Two back presses in a row: the first only shows the exit toast; after the second,
        // running the looper for 200 ms leaves the process killed, as ShadowProcess reports.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void recreatedMainScreenShowsOneTab() {
        TestSupport.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the Mine tab first, so that a second tab fragment can exist when the activity is
        // recreated.
        controller.get().findViewById(R.id.tab_user).performClick();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Counts the fragments in fragment_content that are not hidden; exactly one must be, and
        // after recreate the current tab is home again even though Mine was picked.
        int shown = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            shown += f.getId() == R.id.fragment_content && !f.isHidden() ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals(IMainView.TAB_HOMEFRAGMENT, controller.get().getCurrentTab());
    }

    @Test
    public void badgeRules() {
        // no pending task: the Mine dot stays only until the handbook has been opened
        HomeEndpoints.points.getAsJsonObject("u1").addProperty("taskNum", 0);
        TestSupport.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View msgDot = activity.findViewById(R.id.tab_msg).findViewById(R.id.home_tab_red_point);
        View mineDot = activity.findViewById(R.id.tab_user).findViewById(R.id.home_tab_red_point);
        // Both dots show at first: the message dot because some seeded messages are unread, and
        // the Mine dot even with zero tasks because the handbook has not been opened yet.
        TestSupport.waitFor(() -> mineDot.getVisibility() == View.VISIBLE && msgDot.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.tab_user).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.row_mine_handbook) != null);
        // Opening the handbook row hides the Mine dot at once and stores help_handbook as true.
        activity.findViewById(R.id.row_mine_handbook).performClick();
        assertEquals(View.GONE, mineDot.getVisibility());
        assertTrue(localCache.getBoolean("help_handbook", false));

        // showing the message tab hides its dot (and marks the messages read on the server)
        EventBusManager.post(new UnreadMessageEvent(true));
        // The dot is hidden at once, with no wait; allRead then waits until every stub message has
        // read set to true.
        assertEquals(View.GONE, msgDot.getVisibility());
        TestSupport.waitFor(HomeTest::allRead);
        // a re-query shows it for any unread message, and hides it for none
        JsonObject news = HomeEndpoints.messages.get(0).getAsJsonObject().deepCopy();
        news.addProperty("read", false);
        HomeEndpoints.messages.add(news);
        EventBusManager.post(new UnreadMessageEvent(false));
        TestSupport.waitFor(() -> msgDot.getVisibility() == View.VISIBLE);
        // The object already in HomeEndpoints.messages is changed in place, so the next count
        // finds no unread message and the dot hides.
        news.addProperty("read", true);
        EventBusManager.post(new UnreadMessageEvent(false));
        TestSupport.waitFor(() -> msgDot.getVisibility() == View.GONE);
    }

    @Test
    public void firstRunGuideLeadsToTheMineTab() {
        // Clears the flag so the guide appears; showing the guide sets the flag back to true.
        localCache.putBoolean("home_high_lighter_guide", false);
        TestSupport.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TestSupport.waitFor(() -> decor.findViewById(R.id.tv_next) != null);
        assertTrue(localCache.getBoolean("home_high_lighter_guide", false));

        // Tapping next removes the guide's tv_next view from the decor and switches to the Mine
        // tab.
        decor.findViewById(R.id.tv_next).performClick();
        assertNull(decor.findViewById(R.id.tv_next));
        assertEquals(IMainView.TAB_MINEFRAGMENT, activity.getCurrentTab());
    }

    /**
     * True when every message in HomeEndpoints.messages has read set to true, and also for an
     * empty list.
     */
    private static boolean allRead() {
        for (int i = 0; i < HomeEndpoints.messages.size(); i++) {
            if (!HomeEndpoints.messages.get(i).getAsJsonObject().get("read").getAsBoolean()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clicks the item view of the holder at that adapter position;
     * findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
     * position must be on screen.
     */
    private static void clickItem(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Clicks the view or the first clickable parent (a title bar text may sit in a clickable row). */
    private static void clickUp(View view) {
        View v = view;
        while (v != null && !v.hasOnClickListeners()) {
            // Moves to the parent only while it is a View; at the view root the walk ends with
            // null, which the assert below reports.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("no clickable view around " + view, v);
        v.performClick();
    }

    /**
     * Depth-first search from root for a shown TextView whose text equals the given string;
     * returns the first match in child order, or null. isShown leaves out views that are hidden
     * themselves or through an ancestor.
     */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
