/*
 * Robolectric tests of the service-station and booking screens against the stub server. They cover
 * the station list's filters, paging, keyword search and map markers, station details with
 * ratings, and location pages. They also cover the booking form's checks, photos and voice notes,
 * recorder release, and each booking state's actions in the booking detail. Helpers build the
 * screens and read their state: `stations` opens the list with a work-order type, `rows` counts
 * station rows without the footer, `choose` picks a filter option from a popup, and `detail` opens
 * a booking and waits for its status. Several tests use their own booking codes because rating,
 * cancelling and confirming change server state that other tests read.
 */
package com.welvivik.driverapp.modules.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLngBounds;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.subscribe.entity.MySubscribeItem;
import com.welvivik.driverapp.modules.subscribe.entity.StationInfoBean;
import com.welvivik.driverapp.modules.subscribe.logic.MediaRecorderOperation;
import com.welvivik.stub.ApiServer;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The service-station list, search, detail and ratings, bookings and their details. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /**
     * Every test starts logged in with the default driver.
     */
    @Before
    public void setUp() {
        TestSupport.login();
    }

    /**
     * Depth-first search for the first shown `TextView` with exactly this text, or null. The
     * `isShown` check skips hidden views with the same text, such as options of a popup that is
     * not open.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The "wotypt_key" extra selects the work-order type; here 1 is used for the ordinary list and
     * 2 for the rescue case. `visible()` attaches the window, so `isShown` and scrolling work on
     * its views.
     */
    private static ServerStationListActivity stations(int woType) {
        Intent intent = new Intent().putExtra("wotypt_key", woType);
        return Robolectric.buildActivity(ServerStationListActivity.class, intent).setup().visible().get();
    }

    /** Station rows shown (the adapter has one footer row more). */
    private static int rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ry_station);
        // Returns -1 while the adapter is still unset, which tells "not loaded" apart from zero
        // rows. Otherwise it drops the footer row; an adapter count of 18 gives 17 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 1;
    }

    private static void choose(Activity activity, int tab, String option) {
        activity.findViewById(tab).performClick();
        // The options appear in the ll_pop container after the tab is clicked. If the option is
        // not shown, `withText` returns null and the click throws.
        withText(activity.findViewById(R.id.ll_pop), option).performClick();
    }

    private static String toast() {
        // Text of the most recent toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    // Stars, type and area filters change the list; 500 km gives a second page on scrolling.
    @Test
    public void filtersAndPaging() {
        Activity a = stations(1);
        TestSupport.waitFor(() -> rows(a) == 17); // within 200 km of the car, nearest first
        choose(a, R.id.rb_level, "五星");
        TestSupport.waitFor(() -> rows(a) == 3);
        choose(a, R.id.rb_level, "全部");
        TestSupport.waitFor(() -> rows(a) == 17); // the next tab only once the list is in (a user waits out the progress dialog)
        choose(a, R.id.rb_type, "核心站");
        TestSupport.waitFor(() -> rows(a) == 5);
        choose(a, R.id.rb_type, "全部");
        TestSupport.waitFor(() -> rows(a) == 17);
        a.findViewById(R.id.rb_address).performClick();
        ListView cities = (ListView) a.findViewById(R.id.lv_city);
        cities.performItemClick(null, 3, 3); // 500公里
        TestSupport.waitFor(() -> rows(a) == 20);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.ry_station);
        // A scroll far past the end brings the footer into view, which loads the next page: 20
        // rows become 22.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> rows(a) == 22);
    }

    // A rescue can only search from the car's position.
    @Test
    public void rescueRefusesPhonePosition() {
        Activity a = stations(2);
        // A count of zero or more only means the adapter is set; no count is expected.
        TestSupport.waitFor(() -> rows(a) >= 0);
        a.findViewById(R.id.rb_positions).performClick();
        assertEquals("工单类型是外出救援时，定位类型必须选择车辆位置。", toast());
        // For a rescue, the area tab is hidden as well as the phone position being refused.
        assertEquals(View.GONE, a.findViewById(R.id.rb_address).getVisibility());
    }

    // An empty keyword is refused; a keyword finds the matching stations.
    @Test
    public void keywordSearch() {
        ServerStationListActivity a = stations(1);
        TestSupport.waitFor(() -> rows(a) > 0);
        // The more button in the title reveals the search field, which this waits for before
        // submitting.
        a.findViewById(R.id.iv_title_rightmore).performClick();
        TestSupport.waitFor(() -> a.findViewById(R.id.et_title_search).isShown());
        // Submitting with the field empty gives the keyword toast and runs no search.
        a.findViewById(R.id.iv_title_right).performClick();
        assertEquals("请输入关键字", toast());
        ((EditText) a.findViewById(R.id.et_title_search)).setText("卡车之家");
        a.findViewById(R.id.iv_title_right).performClick();
        TestSupport.waitFor(() -> {
            // Results show in the most recently added fragment, so each poll looks up the list in
            // the last fragment's view; 3 rows after the footer is dropped.
            RecyclerView list = (RecyclerView) a.getSupportFragmentManager().getFragments()
                    .get(a.getSupportFragmentManager().getFragments().size() - 1).getView().findViewById(R.id.ry_station);
            return list.getAdapter() != null && list.getAdapter().getItemCount() - 1 == 3;
        });
    }

    // The detail shows the station and its ratings; "查看更多评价"
    // opens all ratings, which page.
    @Test
    public void detailRatingsAndAllRatings() {
        // The station is opened by id "s1", with the flag for a detail opened from a booking.
        Intent intent = new Intent().putExtra("id", "s1").putExtra("isFromSubscribe", true);
        ServerStationInfoActivity a = Robolectric.buildActivity(ServerStationInfoActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the detail loads 300 ms after the view
        // The more-ratings link text appearing marks the ratings as loaded.
        TestSupport.waitFor(() -> "查看更多评价".equals(((TextView) a.findViewById(R.id.tv_more)).getText().toString()));
        assertEquals("济南重汽服务站", ((TextView) a.findViewById(R.id.tv_serverstation_name)).getText().toString());

        a.findViewById(R.id.tv_more).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServerStationRateActivity.class.getName(), next.getComponent().getClassName());
        ServerStationRateActivity all = Robolectric.buildActivity(ServerStationRateActivity.class, next).setup().visible().get();
        RecyclerView list = (RecyclerView) all.findViewById(R.id.lv_rate);
        // The first page holds 20 ratings; scrolling to the end loads 4 more, for 24.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 24);
    }

    /** Taps the map view just above a point (a marker's icon stands on its point). */
    private static void tapMap(View mapView, double lon, double lat) {
        // Uses the map's current visible bounds to turn coordinates into view pixels.
        LatLngBounds b = ((ServerStationListActivity) mapView.getContext()).zhMapView.getMap().getMapStatus().bound;
        // Longitude maps linearly across the width. With bounds 116 to 120 and a width of 800, for
        // example, 118.31 gives (2.31 / 4) × 800 ≈ 462.
        float x = (float) ((lon - b.southwest.longitude) / (b.northeast.longitude - b.southwest.longitude) * mapView.getWidth());
        // Latitude is converted with the Mercator formula before it is scaled, because the map's
        // vertical axis is not linear in degrees. Top is north, hence northeast minus the point.
        // The 5 pixels taken off put the tap just above the point, on the marker's icon.
        float y = (float) ((mercator(b.northeast.latitude) - mercator(lat))
                / (mercator(b.northeast.latitude) - mercator(b.southwest.latitude)) * mapView.getHeight()) - 5;
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static double mercator(double lat) {
        // Mercator y for a latitude in degrees, ln(tan(π/4 + φ/2)); latitude 0 gives ln(tan(π/4))
        // = ln 1 = 0.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    // The map numbers the stations; tapping the 17th (淄博临淄卡车之家, the farthest) shows its panel,
    // which opens its detail; the detail's address opens its location.
    @Test
    public void mapMarkerPanelDetailLocation() {
        CarManager.synchroMyCar(); // as the home screen does: the map searches from the current car of the car list
        TestSupport.waitFor(() -> CarManager.getCurrentCar() != null);
        ServerStationListActivity a = stations(1);
        TestSupport.waitFor(() -> rows(a) == 17);
        // The title's right button switches the list to the map view that the next steps tap.
        a.findViewById(R.id.iv_title_right).performClick();
        // The first child of `ZHMapView` is the view that receives the touch events.
        View mapView = a.zhMapView.getChildAt(0);
        // The tap is repeated inside the poll because the markers may not be placed yet; each pass
        // taps again until the info panel shows.
        TestSupport.waitFor(() -> {
            tapMap(mapView, 118.31, 36.83);
            return a.findViewById(R.id.ll_serverstation_info) != null && a.findViewById(R.id.ll_serverstation_info).isShown();
        });
        // The panel's name is prefixed with the marker number, 17, the last of the 17 rows.
        assertEquals("17.淄博临淄卡车之家", ((TextView) a.findViewById(R.id.tv_serverstation_name)).getText().toString());
        a.findViewById(R.id.ll_serverstation_info).performClick();
        TestSupport.waitFor(() -> a.getCurrentFragment() instanceof ServerStationInfoFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the detail loads 300 ms after its view
        TestSupport.waitFor(() -> withText(a.findViewById(R.id.container1), "山东省淄博市服务路112号") != null);
        ((View) withText(a.findViewById(R.id.container1), "山东省淄博市服务路112号").getParent()).performClick();
        // The location views open inside the same activity, so their presence is what the test
        // waits for.
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_station_name) != null);
        assertEquals("淄博临淄卡车之家", ((TextView) a.findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals("电话: 0531-81000014", ((TextView) a.findViewById(R.id.tv_station_tel)).getText().toString());
    }

    // A station without coordinates: its location page (from a booking's station) says so.
    @Test
    public void locationOfStationWithoutPosition() {
        // Station "s7" is the one with no coordinates in the stub.
        Intent intent = new Intent().putExtra("id", "s7").putExtra("isFromSubscribe", true);
        ServerStationInfoActivity a = Robolectric.buildActivity(ServerStationInfoActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.waitFor(() -> withText(a.getWindow().getDecorView(), "山东省济南市服务路56号") != null);
        ((View) withText(a.getWindow().getDecorView(), "山东省济南市服务路56号").getParent()).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServerStationLocationActivity.class.getName(), next.getComponent().getClassName());
        ServerStationLocationActivity location = Robolectric.buildActivity(ServerStationLocationActivity.class, next).setup().visible().get();
        // The location page reports the bad position with a toast but still shows the name and a
        // placeholder phone.
        TestSupport.waitFor(() -> "服务站位置异常".equals(toast()));
        assertEquals("平阴红岩服务站", ((TextView) location.findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals("电话: 暂无", ((TextView) location.findViewById(R.id.tv_station_tel)).getText().toString());
    }

    // The booking form checks name, phone, phone format, car, time, items and description, in that order;
    // filled in (car chosen, date and time picked, two album photos, a voice note) it uploads the files,
    // books and shows the booking first in my appointments.
    @Test
    public void bookingValidationOrderThenBook() throws Exception {
        // The station is built from JSON with Gson and passed as a serialized extra, along with
        // its id and the work-order type.
        StationInfoBean station = new Gson().fromJson("{\"name\":\"济南重汽服务站\",\"serviceCode\":\"SC0001\",\"lon\":117.0,\"lat\":36.66}",
                StationInfoBean.class);
        Intent intent = new Intent().putExtra("stationInfo", station).putExtra("stationId", "s1").putExtra("wotypt_key", 1);
        NewSubscribeActivity a = Robolectric.buildActivity(NewSubscribeActivity.class, intent).setup().visible().get();
        android.widget.GridView repairs = (android.widget.GridView) a.findViewById(R.id.grid_repairList);
        android.widget.GridView maintains = (android.widget.GridView) a.findViewById(R.id.grid_maintainList);
        // Both item grids must be loaded, 5 repair and 3 maintenance items, before the form is
        // checked.
        TestSupport.waitFor(() -> repairs.getAdapter() != null && repairs.getAdapter().getCount() == 5
                && maintains.getAdapter() != null && maintains.getAdapter().getCount() == 3);
        EditText name = (EditText) a.findViewById(R.id.et_user);
        EditText phone = (EditText) a.findViewById(R.id.et_phone);
        View submit = a.findViewById(R.id.btn_subscribe);
        // Both fields are cleared first, so the checks start from the name whatever the form
        // filled in.
        name.setText("");
        phone.setText("");
        submit.performClick();
        assertEquals("请填写预约人姓名", toast());
        name.setText("张师傅");
        submit.performClick();
        assertEquals("请填写手机号", toast());
        // The number 23800000001 has the right length but is refused as malformed, while
        // 13800000001, differing only in its first digit, passes.
        phone.setText("23800000001");
        submit.performClick();
        assertEquals("手机号格式错误", toast());
        phone.setText("13800000001");
        submit.performClick();
        assertEquals("请选择要预约的车辆", toast());

        a.findViewById(R.id.tv_car).performClick();
        Intent toCars = shadowOf(a).getNextStartedActivity();
        ChooseSubscribeCarActivity cars = Robolectric.buildActivity(ChooseSubscribeCarActivity.class, toCars).setup().visible().get();
        ListView carList = (ListView) cars.findViewById(R.id.listview1);
        TestSupport.waitFor(() -> carList.getAdapter().getCount() > 0);
        // The first car is picked, and the chooser's result intent is then delivered to the form.
        carList.performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(toCars, Activity.RESULT_OK, shadowOf(cars).getResultIntent());
        submit.performClick();
        assertEquals("请选择时间", toast());

        a.findViewById(R.id.tv_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time label filling in confirms that both picks were taken.
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_time)).getText().length() > 0);
        submit.performClick();
        assertEquals("请选择预约项目", toast());

        repairs.getChildAt(0).performClick(); // 发动机
        EditText describe = (EditText) a.findViewById(R.id.et_describe);
        describe.setText("异响");
        submit.performClick();
        // Two characters fail the minimum of 5; the next check uses 101 to go one past the maximum
        // of 100.
        assertEquals("请填写故障描述，最少5个字", toast());
        // 101 NUL characters replaced one for one, giving a string of exactly 101 characters.
        describe.setText(new String(new char[101]).replace('\0', '响'));
        submit.performClick();
        assertEquals("故障描述最多输入100个字", toast());
        // An 11-character description, inside the allowed 5 to 100.
        describe.setText("发动机异响，怠速抖动。");

        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.btn_img).performClick();
            // Item 1 of the image source dialog is the album choice.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
            Intent album = shadowOf(a).getNextStartedActivity();
            File photo = File.createTempFile("photo", ".jpg");
            // A small temp file stands in for the chosen photo; its last byte is the loop index,
            // so the two files differ.
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) i});
            // The album's result carries the file's URI as its data, as a picker would.
            shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        android.widget.GridView photos = (android.widget.GridView) a.findViewById(R.id.grid_img_describe);
        assertEquals(2, photos.getAdapter().getCount());

        // Recording permission is granted before the record button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.findViewById(R.id.btn_record).performClick();
        Intent toRecord = shadowOf(a).getNextStartedActivity();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, toRecord).setup().visible().get();
        record.findViewById(R.id.btn_startrecord).performClick();
        // Robolectric's recorder keeps no sound: the microphone's bytes go into the recording's file here.
        Files.write(MediaRecorderOperation.getInstance().getRecordFile().toPath(), "#!AMR\n voice".getBytes());
        // Real time passes between starting and stopping, since the sleep does not advance
        // Robolectric's clock.
        Thread.sleep(1100);
        record.findViewById(R.id.btn_startrecord).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 保存
        TestSupport.waitFor(() -> record.isFinishing());
        shadowOf(a).receiveResult(toRecord, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        // One voice-note row in the form after the recording's result is delivered.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_record_descrbe)).getChildCount());

        submit.performClick();
        // Submitting uploads the files and books; starting the appointment list marks the end of
        // that chain.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("恭喜您，预约提交成功，待客服确认！", toast());
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MySubscribeListActivity.class.getName(), mine.getComponent().getClassName());
        MySubscribeListActivity list = Robolectric.buildActivity(MySubscribeListActivity.class, mine).setup().visible().get();
        ListView rows = (ListView) list.findViewById(R.id.listview1);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() > 0);
        // The booking code passed to the list must be that of its first row, so the new booking is
        // listed first.
        assertEquals(mine.getStringExtra("woCode"), ((MySubscribeItem) rows.getAdapter().getItem(0)).woCode);
    }

    private static int recorderState(MediaRecorder recorder) {
        // The state kept by Robolectric's shadow of the recorder.
        return ((ShadowMediaRecorder) Shadow.extract(recorder)).getState();
    }

    // Stop ends the recording before the save question; leaving the screen while recording releases the
    // microphone and drops the unfinished file.
    @Test
    public void recorderStoppedAtStopAndDestroy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        a.findViewById(R.id.btn_startrecord).performClick();
        // The recorder is read by reflection from the `MediaRecorderOperation` singleton's field
        // after recording starts.
        MediaRecorder recorder = ReflectionHelpers.getField(MediaRecorderOperation.getInstance(), "mediaRecorder");
        Thread.sleep(1100);
        a.findViewById(R.id.btn_startrecord).performClick();
        // Released already on stop, before the save question is answered.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorderState(recorder));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消

        ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class).setup().visible();
        c.get().findViewById(R.id.btn_startrecord).performClick();
        // Read again after the second start rather than reusing the first object, since a new
        // recording may use a new recorder.
        recorder = ReflectionHelpers.getField(MediaRecorderOperation.getInstance(), "mediaRecorder");
        File file = MediaRecorderOperation.getInstance().getRecordFile();
        // The screen's lifecycle ends while recording; the recorder must be released and the
        // unfinished file gone.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorderState(recorder));
        assertTrue(!file.exists());
    }

    private static View addRecording(NewSubscribeActivity a) throws IOException {
        File file = File.createTempFile("voice", ".amr");
        // Registers the temp file with `ShadowMediaPlayer` as a 5000 ms clip with no preparation
        // delay, so it can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        a.findViewById(R.id.btn_record).performClick();
        // The record screen is skipped: its result, with the file in the "file" extra, is
        // delivered straight to the form.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("file", file));
        ViewGroup records = (ViewGroup) a.findViewById(R.id.ll_record_descrbe);
        // The row just added is the last child of the recordings container.
        return records.getChildAt(records.getChildCount() - 1);
    }

    // The first of two recordings deleted while the second plays, the second plays again; a booking the
    // server fails without an answer gives the button back.
    @Test
    public void deleteWhilePlayingAndFailedBooking() throws Exception {
        StationInfoBean station = new Gson().fromJson("{\"name\":\"济南重汽服务站\",\"serviceCode\":\"SC0001\"}", StationInfoBean.class);
        Intent intent = new Intent().putExtra("stationInfo", station).putExtra("stationId", "s1").putExtra("wotypt_key", 1);
        ActivityController<NewSubscribeActivity> c = Robolectric.buildActivity(NewSubscribeActivity.class, intent).setup().visible();
        NewSubscribeActivity a = c.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View first = addRecording(a);
        View second = addRecording(a);
        // The second recording starts playing before the first is deleted.
        second.findViewById(R.id.cb_media).performClick();
        first.findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确认
        // Idling the main looper runs work the deletion posted before the second row is used
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.cb_media).performClick(); // pause
        second.findViewById(R.id.cb_media).performClick(); // play again
        second.findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both rows gone, including the one deleted right after it played again.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_record_descrbe)).getChildCount());

        android.widget.GridView repairs = (android.widget.GridView) a.findViewById(R.id.grid_repairList);
        android.widget.GridView maintains = (android.widget.GridView) a.findViewById(R.id.grid_maintainList);
        TestSupport.waitFor(() -> repairs.getAdapter() != null && maintains.getAdapter() != null);
        // A car built locally and delivered as the "car" extra, so no car chooser is built.
        MyCarListBundle.CarInfoItem car = new MyCarListBundle.CarInfoItem();
        car.carVin = "LFWSB2A51HA000001";
        car.carCode = "鲁A12345";
        a.findViewById(R.id.tv_car).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("car", car));
        a.findViewById(R.id.tv_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        repairs.getChildAt(0).performClick();
        ((EditText) a.findViewById(R.id.et_describe)).setText("发动机异响，怠速抖动。");
        String path = "/api/hongyan/tocapp/serviceReservation";
        // The original endpoint is read from the stub's routes map by reflection so it can be put
        // back in the finally block.
        Map<String, ApiServer.Endpoint> routes = ReflectionHelpers.getField(TestSupport.server(), "routes");
        ApiServer.Endpoint booking = routes.get(path);
        TestSupport.server().route(path, req -> {
            throw new IOException("down"); // the server answers 500 with no API message
        });
        try {
            a.findViewById(R.id.btn_subscribe).performClick();
            // Success here is the submit button becoming enabled again after the failed request.
            TestSupport.waitFor(() -> a.findViewById(R.id.btn_subscribe).isEnabled());
        } finally {
            // Restores the real endpoint even when the wait fails, so later tests can book.
            TestSupport.server().route(path, booking);
            c.pause().stop().destroy(); // its form would answer the uploads of other bookings
        }
    }

    // An order not yet dispatched has no rescuer on the map.
    @Test
    public void noRescuerMarkerBeforeDispatch() {
        // WO202406070004 is an accepted booking with no rescuer dispatched yet; its detail still
        // offers tracking.
        MySubscribeInfoActivity a = detail("WO202406070004");
        a.findViewById(R.id.btn_track).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        HelpPeopleLocationActivity map = Robolectric.buildActivity(HelpPeopleLocationActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().visible().get();
        TestSupport.waitFor(() -> map.findViewById(R.id.btn_help).isShown());
        MapPointBean car = new MapPointBean(); // the car is in sight, not a whole hemisphere
        car.lon = 117.05;
        car.lat = 36.6;
        // Checks that a point close to the station area lies in the map's visible region, so the
        // map framed the car rather than a huge area.
        assertTrue(ZHMapUtils.contains((ZHMapView) map.findViewById(R.id.zh_mapView), car));
    }

    // Opened without a station, the location page says so; a car position that comes before the map has
    // loaded stays on the map.
    @Test
    public void locationWithoutStationAndEarlyCarPosition() throws Exception {
        Robolectric.buildActivity(ServerStationLocationActivity.class).setup();
        // Opened with no extras, the page gives the station error toast.
        assertEquals("服务站信息异常", toast());

        StationInfoBean station = new Gson().fromJson("{\"name\":\"济南重汽服务站\",\"lon\":117.0,\"lat\":36.66}", StationInfoBean.class);
        ActivityController<ServerStationLocationActivity> c = Robolectric.buildActivity(ServerStationLocationActivity.class,
                new Intent().putExtra("stationInfo", station)).create().start().postCreate(null).resume();
        Thread.sleep(1000); // the car's position is in before the map is laid out (and loaded)
        c.visible();
        ZHMapView mapView = (ZHMapView) c.get().findViewById(R.id.zh_mapView);
        // The map's private overlays list must hold two entries, the station and the car, so the
        // early position was not lost.
        assertEquals(2, ((java.util.List<?>) ReflectionHelpers.getField(mapView.getMap(), "overlays")).size()); // station and car
    }

    // My appointments, all and rescues only.
    @Test
    public void myAppointments() {
        MySubscribeListActivity all = Robolectric.buildActivity(MySubscribeListActivity.class).setup().visible().get();
        ListView list = (ListView) all.findViewById(R.id.listview1);
        // Only a lower bound for all appointments; the rescue filter (type 2) must give exactly 3.
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 9);
        Intent rescues = new Intent().putExtra("wotypt_key", 2);
        MySubscribeListActivity r = Robolectric.buildActivity(MySubscribeListActivity.class, rescues).setup().visible().get();
        ListView rescueList = (ListView) r.findViewById(R.id.listview1);
        TestSupport.waitFor(() -> rescueList.getAdapter().getCount() == 3);
    }

    private static MySubscribeInfoActivity detail(String woCode) {
        Intent intent = new Intent().putExtra("woCode", woCode);
        MySubscribeInfoActivity a = Robolectric.buildActivity(MySubscribeInfoActivity.class, intent).setup().visible().get();
        // A non-empty status marks the detail as loaded.
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_status)).getText().length() > 0);
        return a;
    }

    private static boolean shown(Activity a, int id) {
        // Checks the view's own visibility only, not that of its parents, unlike `isShown`.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // Which actions each state offers.
    @Test
    public void detailStateRules() {
        MySubscribeInfoActivity submitted = detail("WO202406050002");
        // Submitted: only cancel is offered.
        assertTrue(shown(submitted, R.id.btn_cancel) && !shown(submitted, R.id.btn_confirm) && !shown(submitted, R.id.btn_track));
        MySubscribeInfoActivity accepted = detail("WO202406070004");
        // Accepted: cancel, confirm and track are all offered.
        assertTrue(shown(accepted, R.id.btn_cancel) && shown(accepted, R.id.btn_confirm) && shown(accepted, R.id.btn_track));
        MySubscribeInfoActivity finished = detail("WO202406080005");
        // Finished: completion is offered and cancelling is not.
        assertTrue(shown(finished, R.id.btn_complete) && !shown(finished, R.id.btn_cancel));
        MySubscribeInfoActivity completed = detail("WO202406090006");
        assertTrue(shown(completed, R.id.ll_rate_form));
        MySubscribeInfoActivity rated = detail("WO202406010001");
        // The rating section fills in after the status, so it is waited for rather than checked at
        // once.
        TestSupport.waitFor(() -> shown(rated, R.id.ll_my_rate));
        MySubscribeInfoActivity closed = detail("WO202406110008");
        // The close reason appears after the status loads; a closed booking offers neither
        // progress nor cancel.
        TestSupport.waitFor(() -> shown(closed, R.id.tv_reason));
        assertTrue(!shown(closed, R.id.btn_progress) && !shown(closed, R.id.btn_cancel));
    }

    // Rating a completed order needs stars, then shows the rating (on an order of its own: the state rules
    // above need WO202406090006 still unrated).
    @Test
    public void rateCompletedOrder() {
        MySubscribeInfoActivity a = detail("WO202406090020");
        a.findViewById(R.id.btn_rate).performClick();
        // Submitting with no stars is refused with a toast.
        assertEquals("请选择星级", toast());
        ((android.widget.RatingBar) a.findViewById(R.id.rating_new)).setRating(4);
        a.findViewById(R.id.btn_rate).performClick();
        // After a rating of 4 stars is sent, the rating section shows and the status becomes the
        // rated state.
        TestSupport.waitFor(() -> shown(a, R.id.ll_my_rate));
        assertEquals("已评价", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_status)).getText().toString();
    }

    // Cancel with a chosen reason; confirm an order the station took on; confirm a finished order's completion
    // (orders of their own, WO20240613001x).
    @Test
    public void cancelConfirmComplete() {
        MySubscribeInfoActivity submitted = detail("WO202406130010");
        submitted.findViewById(R.id.btn_cancel).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> shown(submitted, R.id.tv_reason));
        assertEquals("已取消", status(submitted));
        assertEquals("取消原因: 已在其他服务站维修", ((TextView) submitted.findViewById(R.id.tv_reason)).getText().toString());

        MySubscribeInfoActivity accepted = detail("WO202406130011");
        accepted.findViewById(R.id.btn_confirm).performClick();
        // Confirming an accepted booking moves it to the in-service status.
        TestSupport.waitFor(() -> "服务中".equals(status(accepted)));

        MySubscribeInfoActivity finished = detail("WO202406130012");
        finished.findViewById(R.id.btn_complete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确认完工
        // Confirming completion moves the booking to the completed, awaiting-rating status.
        TestSupport.waitFor(() -> "已完工，待评价".equals(status(finished)));
    }

    // Follow the rescuer of a rescue in service and urge once.
    @Test
    public void trackRescuerAndUrgeOnce() {
        // WO202406060003 is a rescue in service, so a rescuer is there to track.
        MySubscribeInfoActivity a = detail("WO202406060003");
        a.findViewById(R.id.btn_track).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpPeopleLocationActivity.class.getName(), next.getComponent().getClassName());
        HelpPeopleLocationActivity map = Robolectric.buildActivity(HelpPeopleLocationActivity.class, next).setup().visible().get();
        TestSupport.waitFor(() -> map.findViewById(R.id.btn_help).isShown());
        map.findViewById(R.id.btn_help).performClick();
        // Urging changes the button to the urged text.
        TestSupport.waitFor(() -> "已催单".equals(((TextView) map.findViewById(R.id.btn_help)).getText().toString()));
        // The button is disabled afterwards, so the urge can be sent only once.
        assertTrue(!map.findViewById(R.id.btn_help).isEnabled());
    }
}
