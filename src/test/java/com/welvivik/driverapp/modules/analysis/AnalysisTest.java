/*
 * Runs the trip analysis screens under Robolectric against the server data reached through
 * TestSupport: the day view with its totals, moving between days by calendar and arrows, the
 * gas-car unit rule, a trip's detail with its data page and track replay, and the web pages for
 * fuel ranking, safety score and the lawyer. Each test logs in a driver of its own through
 * loginWithCar, with its own phone, car, fuel type and VIN. openTrips waits until the trip list
 * has rows, and loadedUrl waits until a WebView in the window reports a loaded URL. tripDays gives
 * the dates of this month at which car1's trips are expected.
 */
package com.welvivik.driverapp.modules.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.modules.analysis.lawyer.LawyerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Trips by day and month, a trip's detail and track, fuel ranking, safety score, lawyer. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /** A driver of its own (seeded driver's data, another phone) whose current car is carId. */
    private static void loginWithCar(String phone, String carId, int fuel, String vin) {
        // deepCopy keeps the edits below off the seeded driver's object, which the other tests
        // still use.
        JsonObject user = TestSupport.server().users.get(TestSupport.DRIVER_PHONE).deepCopy();
        user.addProperty("phone", phone);
        // The userId is built from the phone, so each test's driver is a separate user on the
        // server.
        user.addProperty("userId", "u" + phone);
        user.addProperty("carId", carId);
        // The fuel code picks the unit rule: unitRule_gasCarShowsKg passes 2 here and expects
        // kilograms, while the tests that pass 1 expect litres.
        user.addProperty("fuel", fuel);
        user.addProperty("carVin", vin);
        // The user must be stored under its phone before login, because login looks it up by phone
        // and password.
        TestSupport.server().users.put(phone, user);
        TestSupport.login(phone, TestSupport.DRIVER_PASSWORD);
    }

    private static String day(LocalDate d) {
        // Eight digits, year then month then day, the same form the title date is compared
        // against.
        return d.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    /** The days of this month with car1's trips, oldest first (the stub's slots 0..2). */
    private static String[] tripDays() {
        LocalDate today = LocalDate.now();
        int d = today.getDayOfMonth();
        // From day 3 on the days are 1, (d + 1) / 2 and today; on day 10 that is 1, 5 and 10, and
        // on day 3 it is 1, 2 and 3. Before day 3 the first three days of the month are used
        // instead.
        return d >= 3 ? new String[]{day(today.withDayOfMonth(1)), day(today.withDayOfMonth((d + 1) / 2)), day(today)}
                : new String[]{day(today.withDayOfMonth(1)), day(today.withDayOfMonth(2)), day(today.withDayOfMonth(3))};
    }

    private static String text(Activity a, int id) {
        // Casts to TextView, so the id must belong to a TextView or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AnalysisActivity openTrips() {
        // setup() takes the activity through create, start and resume, so its first load has been
        // requested.
        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        ListView trips = (ListView) activity.findViewById(R.id.lv_trip);
        // The day totals are only read after the trips have arrived and filled the list.
        TestSupport.waitFor(() -> trips.getAdapter().getCount() > 0);
        return activity;
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView in child order, or null when the tree
        // has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The ViewGroup test is part of the loop condition, so a plain view runs no iterations and
        // the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String loadedUrl(Activity activity) {
        // pages load 100 ms after the screen opens
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock forward, so work the screen posted with a
            // delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The WebView is looked up again on every poll because it can be added after the
            // window exists.
            return webView(activity.getWindow().getDecorView()) != null
                    && shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl() != null;
        });
        // Only the last loaded URL is returned, so a later load replaces an earlier one.
        return shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void lastDayWithTrips_monthPaging_dayWithoutTrips() {
        loginWithCar("13900000101", "car1", 1, "LFWSB2A51HA000001");
        AnalysisActivity activity = openTrips();
        // The screen opens on the latest day with trips, tripDays()[2], which holds two trips.
        assertEquals(tripDays()[2], text(activity, R.id.tv_title_date));
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_trip)).getAdapter().getCount());
        assertEquals("149.2km", text(activity, R.id.tv_day_distance));
        assertEquals("43.9L", text(activity, R.id.tv_day_oil));

        // the calendar pages back a month, then a day is picked in it
        activity.findViewById(R.id.tv_title_date).performClick();
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        MaterialCalendarView calendar = null;
        // CalendarDay.from takes a zero-based month here, which is why one is subtracted from
        // getMonthValue.
        activity.onMonthChangedListener.onMonthChanged(calendar, CalendarDay.from(lastMonth.getYear(), lastMonth.getMonthValue() - 1, 1));
        activity.mOnDateSelectedListener.onDateSelected(calendar, CalendarDay.from(lastMonth.getYear(), lastMonth.getMonthValue() - 1, 14), true);
        // Picking the 14th of last month shows the no-trip-data toast.
        assertEquals("当日没有行程数据", ShadowToast.getTextOfLatestToast());
        // picked once the month's days with trips have arrived
        TestSupport.waitFor(() -> {
            // The pick of the 15th is sent again on every poll, so a pick that comes too early is
            // repeated until the title takes that date.
            activity.mOnDateSelectedListener.onDateSelected(calendar, CalendarDay.from(lastMonth.getYear(), lastMonth.getMonthValue() - 1, 15), true);
            return day(lastMonth.withDayOfMonth(15)).equals(text(activity, R.id.tv_title_date));
        });
        // The distance is checked separately because the day's trips load after the title changes.
        TestSupport.waitFor(() -> "210.5km".equals(text(activity, R.id.tv_day_distance)));
    }

    @Test
    public void dayStepping_arrowsGoThroughDaysWithTrips() {
        loginWithCar("13900000102", "car1", 1, "LFWSB2A51HA000001");
        AnalysisActivity activity = openTrips();
        String[] days = tripDays();
        // The left arrow moves back to the previous day with trips, days[1], skipping the days
        // between.
        activity.findViewById(R.id.iv_title_left).performClick();
        TestSupport.waitFor(() -> "230.0km".equals(text(activity, R.id.tv_day_distance)));
        assertEquals(days[1], text(activity, R.id.tv_title_date));
        activity.findViewById(R.id.iv_title_left).performClick();
        TestSupport.waitFor(() -> "96.4km".equals(text(activity, R.id.tv_day_distance)));
        // At the oldest day with trips a further left click leaves the title at days[0].
        activity.findViewById(R.id.iv_title_left).performClick();
        assertEquals(days[0], text(activity, R.id.tv_title_date));
        // The right arrow moves forward again to the next day with trips.
        activity.findViewById(R.id.iv_title_right).performClick();
        TestSupport.waitFor(() -> "230.0km".equals(text(activity, R.id.tv_day_distance)));
        assertEquals(days[1], text(activity, R.id.tv_title_date));
    }

    @Test
    public void unitRule_gasCarShowsKg() {
        loginWithCar("13900000103", "car2", 2, "LFWSB2A51HA000002");
        AnalysisActivity activity = openTrips();
        assertEquals("18.0kg", text(activity, R.id.tv_day_oil));
        assertEquals("总耗气", text(activity, R.id.tv_day_oil_title));
        // The fuel ranking link is hidden for this car.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_oil_bank).getVisibility());
        // The row is built straight from the adapter with a null parent, just to read its unit
        // label.
        View row = ((ListView) activity.findViewById(R.id.lv_trip)).getAdapter().getView(0, null, null);
        assertEquals("(kg/100km)", ((TextView) row.findViewById(R.id.tv_oil_unit)).getText().toString());
    }

    @Test
    public void tripDetail_dataPage_trackReplayAndSpeedFuelSwitch() {
        loginWithCar("13900000104", "car1", 1, "LFWSB2A51HA000001");
        AnalysisActivity trips = openTrips();
        ListView list = (ListView) trips.findViewById(R.id.lv_trip);
        // The first row's trip is T1004, and tapping it starts the detail screen with that id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(trips).getNextStartedActivity();
        assertEquals("T1004", next.getStringExtra("tripId"));
        // The detail is built from the started intent, so it gets the same tripId extra.
        ActivityController<AnalysisDetailActivity> controller = Robolectric.buildActivity(AnalysisDetailActivity.class, next).setup();
        assertTrue(loadedUrl(controller.get()).contains("/hys-travelDetails/details.html?token=") && loadedUrl(controller.get()).contains("tripId=T1004"));
        // recreated (e.g. turned): the restored data and track pages are kept, no fresh copies added
        AnalysisDetailActivity detail = controller.recreate().get();
        // After recreation the fragment manager must hold exactly two fragments, the restored
        // ones.
        assertEquals(2, detail.getSupportFragmentManager().getFragments().size());

        detail.findViewById(R.id.radiobutton_track).performClick();
        SeekBar seekbar = (SeekBar) detail.findViewById(R.id.seekbar);
        // A maximum of 30 shows the track has loaded, one step per point.
        TestSupport.waitFor(() -> seekbar.getMax() == 30);
        detail.findViewById(R.id.iv_switch).performClick();
        // The switch turns the legend from speed to fuel use, whose first band is 0 to 10 L per
        // 100 km.
        assertEquals("0~10L/100km", text(detail, R.id.tv_view1));
        detail.findViewById(R.id.iv_button).performClick();
        // Progress above zero shows the replay is moving.
        TestSupport.waitFor(() -> seekbar.getProgress() > 0);
        // Moving the bar to its end finishes the replay, and the button goes back to the play
        // icon.
        seekbar.setProgress(30);
        ImageView play = (ImageView) detail.findViewById(R.id.iv_button);
        TestSupport.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_play);

        // a replay paused mid-track ends with the screen
        play.performClick();
        TestSupport.waitFor(() -> seekbar.getProgress() > 0);
        // The second click pauses the replay, so the screen is closed while a timer thread may
        // still exist.
        play.performClick();
        controller.pause().stop().destroy();
        // Passes only once no live TripTrackFragment.TimerThread is left among all threads of the
        // process.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof TripTrackFragment.TimerThread && t.isAlive()));
    }

    @Test
    public void fuelRankingPageWithToken() {
        loginWithCar("13900000105", "car1", 1, "LFWSB2A51HA000001");
        AnalysisActivity trips = openTrips();
        trips.findViewById(R.id.tv_oil_bank).performClick();
        Intent next = shadowOf(trips).getNextStartedActivity();
        OilRankingActivity ranking = Robolectric.buildActivity(OilRankingActivity.class, next).setup().get();
        // The ranking page is loaded from the H5 host with the login token as a query parameter.
        assertTrue(loadedUrl(ranking).startsWith("http://h5host.example:18080/driverh5/hys-fuel/fuel.html?token="));
    }

    @Test
    public void safetyScoreOfTheCarsVin() {
        loginWithCar("13900000106", "car1", 1, "LFWSB2A51HA000001");
        ActivityController<AnalysisActivity2> controller = Robolectric.buildActivity(AnalysisActivity2.class).setup();
        // The VIN in the URL is the one loginWithCar stored for this driver.
        assertEquals("http://203.0.113.10/http/safetyscore.html?vin=LFWSB2A51HA000001", loadedUrl(controller.get()));
        // recreated: the back key still reaches the restored page, which closes the screen at its first page
        AnalysisActivity2 activity = controller.recreate().get();
        // onKeyDown is called directly, as the activity would receive it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lawyerPageWithToken() {
        // The seeded driver is enough here, since only the token in the URL is checked.
        TestSupport.login();
        LawyerActivity activity = Robolectric.buildActivity(LawyerActivity.class).setup().get();
        assertTrue(loadedUrl(activity).startsWith("https://lawyer.example/h5/index.html?token="));
    }
}
