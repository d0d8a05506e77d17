/*
 * Runs the My Cars screens under Robolectric against the ApiServer that setUp takes from
 * TestSupport before each test, and unit-checks the add form's rules and CarNumberFormat. Most
 * tests make a driver of their own with newDriver, giving each a random phone and its own cars
 * built by car, and then read the server's changes straight from the JsonObject that newDriver
 * returned. The screen tests cover the no-car prompt, choosing the current car, adding a car by
 * hand or from a scanned licence, the detail's calls, changing the plate, the specification and
 * the route replay. findText, clickText, fillForm and startDetail are the shared helpers for
 * finding, clicking and filling views.
 */
package com.welvivik.driverapp.modules.cars;

import static com.welvivik.driverapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.baidu.mapapi.model.LatLng;
import com.welvivik.driverapp.modules.home.MainActivity;
import com.welvivik.driverapp.utils.CarNumberFormat;
import com.welvivik.orclibrary.bean.VehicleLicenseBean;
import com.welvivik.orclibrary.common.ORCType;
import com.welvivik.orclibrary.ui.CardVideoActivity;
import com.welvivik.stub.ApiServer;
import com.welvivik.zh_map.map.ZHMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

/** My cars against the stub server, and the rules of the add form and the codecs. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
    /**
     * One unseeded Random, so phones, VINs and plates differ between runs.
     */
    private static final Random RANDOM = new Random();
    private ApiServer server;

    @Before
    public void setUp() {
        // A fresh reference before each test; the users map it holds is where newDriver stores its
        // drivers.
        server = TestSupport.server();
    }

    // ---- screens

    /** With no car the list goes to adding one, through the no-car prompt. */
    @Test
    public void emptyListLeadsToTheAddCarPrompt() {
        newDriver();
        MyCarActivity myCars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        // MyCarActivity starts AddCarActivity by itself when the driver has no cars, so the test
        // waits for that start.
        waitFor(() -> shadowOf(myCars).peekNextStartedActivity() != null);
        Intent addCar = shadowOf(myCars).getNextStartedActivity();
        assertEquals(AddCarActivity.class.getName(), addCar.getComponent().getClassName());
        // The noneCarToAddCar flag selects the prompt rather than the form.
        assertTrue(addCar.getBooleanExtra("noneCarToAddCar", false));

        AddCarActivity prompt = Robolectric.buildActivity(AddCarActivity.class, addCar).setup().get();
        assertTrue(prompt.getCurrentFragment() instanceof MyCarNoneFragment);
        prompt.findViewById(R.id.btn_ok).performClick();
        Intent form = shadowOf(prompt).getNextStartedActivity();
        assertEquals(AddCarActivity.class.getName(), form.getComponent().getClassName());
        // The prompt's OK starts AddCarActivity again without the flag, which opens the form.
        assertFalse(form.getBooleanExtra("noneCarToAddCar", false));
    }

    /** Picking another current car; the list marks it and the home title shows its plate. */
    @Test
    public void settingTheCurrentCarReachesTheHomeTitle() {
        // Status 1 marks the current car, so newDriver makes the first car the driver's current
        // one.
        JsonObject driver = newDriver(car("鲁A10001", 1), car("鲁A10002", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(main.getWindow().getDecorView(), "鲁A10001") != null);
        MyCarActivity myCars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        ListView list = myCars.findViewById(R.id.listview1);
        // The adapter may be null until the list has loaded, hence the null check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The current-car marker is visible only on the first row.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageview_current).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.imageview_current).getVisibility());

        clickText(myCars, "设置当前车辆");
        waitFor(() -> myCars.getCurrentFragment() instanceof MyCarSetCurrentFragment);
        ListView choices = myCars.getCurrentFragment().getView().findViewById(R.id.listview1);
        // A null view is enough for performItemClick here; position 1 picks the second car.
        choices.performItemClick(null, 1, 1);
        clickText(myCars, "确定");
        waitFor(myCars::isFinishing);

        // The server changed the driver's carId in the very object the test created, so it can be
        // read here without a request.
        assertEquals(driver.getAsJsonArray("cars").get(1).getAsJsonObject().get("carId").getAsString(), driver.get("carId").getAsString());
        // The open home screen shows the new plate without being rebuilt.
        waitFor(() -> findText(main.getWindow().getDecorView(), "鲁A10002") != null);
    }

    /** Adding a car by hand in two steps; the car is then in the driver's list. */
    @Test
    public void addingACarByHandBindsItAfterStepTwo() {
        JsonObject driver = newDriver();
        AddCarActivity activity = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        // A random VIN, so the car is not already bound.
        String vin = randomVin();
        fillForm(activity, vin, "WP12460E50", "鲁B76543");
        activity.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof AddCar_input_step2_Fragment);

        View step2 = activity.getCurrentFragment().getView();
        // The team field shows the personal-car label.
        assertEquals("个人车辆", ((TextView) step2.findViewById(R.id.tv_team)).getText().toString());
        assertEquals(vin, ((TextView) step2.findViewById(R.id.tv_vin)).getText().toString());
        assertEquals("鲁B76543", ((TextView) step2.findViewById(R.id.tv_carno)).getText().toString());
        step2.findViewById(R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject car = driver.getAsJsonArray("cars").get(0).getAsJsonObject();
        assertEquals(vin, car.get("carVin").getAsString());
        // Step two only finishes the activity; the car appears in the returned driver's cars list.
        assertEquals("鲁B76543", driver.get("carNo").getAsString()); // the first car becomes current
    }

    /** A licence read by the card reader fills the form and its fields and photo are uploaded. */
    @Test
    public void addingFromAVehicleLicenceUploadsItsFieldsAndPhoto() throws Exception {
        JsonObject driver = newDriver();
        AddCarActivity activity = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        clickText(activity, "拍照添加");
        // The photo option opens a support-library AlertDialog whose first item starts the card
        // reader for a result.
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // ORCType.VEHICLE_LICENSE asks the reader for a vehicle licence.
        assertEquals(ORCType.VEHICLE_LICENSE, scan.getIntExtra("KEY_TYPE", 0));

        // The reader's fields are found by tag and filled as if the card had been read.
        CardVideoActivity reader = Robolectric.buildActivity(CardVideoActivity.class, scan).setup().get();
        String vin = randomVin();
        ((EditText) reader.getWindow().getDecorView().findViewWithTag("vin")).setText(vin);
        ((EditText) reader.getWindow().getDecorView().findViewWithTag("engineNumber")).setText("WP10336E53");
        ((EditText) reader.getWindow().getDecorView().findViewWithTag("carNumber")).setText("鲁C24680");
        ((EditText) reader.getWindow().getDecorView().findViewWithTag("owner")).setText("测试物流");
        clickText(reader, "完成");
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // Robolectric does not pass results between activities built apart, so the reader's result
        // is handed over with receiveResult.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        // The button may not exist until the result is handled, hence the null check.
        waitFor(() -> activity.findViewById(R.id.btn_again_shot) != null
                && activity.findViewById(R.id.btn_again_shot).getVisibility() == View.VISIBLE);

        assertEquals(vin, ((EditText) activity.findViewById(R.id.edittext_frameNum)).getText().toString());
        assertEquals("鲁C24680", ((EditText) activity.findViewById(R.id.edittext_carno)).getText().toString());
        // With a photo, OK starts UploadPicService before moving on to step two.
        activity.findViewById(R.id.btn_ok).performClick();
        Intent upload = shadowOf(activity).getNextStartedService();
        assertEquals(UploadPicService.class.getName(), upload.getComponent().getClassName());
        // The service is created and started by hand with startId 1, as nothing runs it otherwise.
        Robolectric.buildService(UploadPicService.class, upload).create().startCommand(0, 1);
        // Both the uploaded licence on the server and the move to step two are needed before the
        // document is read.
        waitFor(() -> driver.has("carDocuments") && activity.getCurrentFragment() instanceof AddCar_input_step2_Fragment);

        JsonObject document = driver.getAsJsonArray("carDocuments").get(0).getAsJsonObject();
        // Documents of this kind carry kbn 2.
        assertEquals("2", document.get("kbn").getAsString());
        assertEquals(vin, document.get("vin").getAsString());
        assertEquals("测试物流", document.get("owner").getAsString());
        // the photo itself went to the file service, and the licence data names the URL it answered
        try (InputStream in = new URL(document.get("filePath").getAsString()).openStream()) {
            // The bytes served at the recorded filePath must equal the local file named in the
            // upload intent.
            assertArrayEquals(Files.readAllBytes(Paths.get(upload.getStringExtra("filePath"))), in.readAllBytes());
        }
    }

    /** A licence read without its numbers is reported once; coming back from step two does not report it again. */
    @Test
    public void failedReadIsReportedOnlyOnce() {
        newDriver();
        AddCarActivity activity = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        clickText(activity, "拍照添加");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A licence with only a plate, so the VIN and engine number are missing.
        VehicleLicenseBean licence = new VehicleLicenseBean();
        licence.carNumber = "鲁C13579";
        // The licence is passed under the bean extra, the key the screen reads.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("bean", licence));
        String failed = "识别失败，请重新拍摄清晰的照片或手动输入加车信息";
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        fillForm(activity, randomVin(), "WP12460E50", "鲁C13579");
        activity.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof AddCar_input_step2_Fragment);
        // Toasts are cleared so that the check below only sees what comes after going back.
        ShadowToast.reset();
        activity.onBackPressed();
        // Waits for step one to be resumed, the point where a second report would be shown.
        waitFor(() -> activity.getCurrentFragment() instanceof AddCar_input_Fragment && activity.getCurrentFragment().isResumed());
        assertFalse(ShadowToast.showedToast(failed));
    }

    /** The detail's sections; a valid number is dialled after confirming, a bad one refused. */
    @Test
    public void detailShowsTheCarAndCallsOnlyValidNumbers() {
        // An admin with the five-digit number 12345, which the detail must refuse to dial.
        JsonObject car = car("鲁A10003", 1);
        JsonObject admin = new JsonObject();
        admin.addProperty("userName", "赵管理");
        admin.addProperty("phoneNum", "12345");
        car.getAsJsonArray("adminList").add(admin);
        newDriver(car);
        MyCarDetailActivity detail = startDetail(car);

        ViewGroup sections = detail.findViewById(R.id.linearLayout1);
        // The detail is expected to hold exactly four sections.
        assertEquals(4, sections.getChildCount());
        assertNotNull(findText(sections, "测试车队"));
        assertNotNull(findText(sections, "济南 → 泰安"));
        // Tapping the owner's row asks for confirmation before dialling.
        clickText(detail, "车主");
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call intent is started from a posted task, so the looper is run first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The owner's number comes from car(): 0531-88886666.
        assertEquals("tel:0531-88886666", call.getDataString());

        clickText(detail, "管理员");
        // The admin's 12345 gets the bad-number toast instead of a dialog.
        assertEquals("电话号码格式不合法", ShadowToast.getTextOfLatestToast());
    }

    /** The plate row opens the plate change; a bad plate is refused, a good one saved and shown. */
    @Test
    public void changingThePlateUpdatesTheDetail() {
        JsonObject car = car("鲁A10004", 1);
        newDriver(car);
        MyCarDetailActivity detail = startDetail(car);
        clickText(detail, "车牌号");
        // The plate row starts the change screen for a result, passing the current plate as
        // car_code.
        Intent modify = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("鲁A10004", modify.getStringExtra("car_code"));

        MyCarModifyCarNumberActivity activity = Robolectric.buildActivity(MyCarModifyCarNumberActivity.class, modify).setup().get();
        EditText plate = activity.findViewById(R.id.editttext_car_number);
        // Only four digits after the letter, so the plate is refused.
        plate.setText("鲁A1234");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("车牌号格式不合法", ShadowToast.getTextOfLatestToast());
        // 10000 + nextInt(89999) is 10000 to 99998, always five digits, for example 鲁D54321.
        String newPlate = "鲁D" + (10000 + RANDOM.nextInt(89999));
        // Typed in lower case; the saved plate must be in capitals, as compared below.
        plate.setText(newPlate.toLowerCase());
        activity.findViewById(R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);

        assertEquals(newPlate, car.get("carCode").getAsString());
        // The result is handed over with receiveResult, and the detail then shows the new plate.
        shadowOf(detail).receiveResult(modify, Activity.RESULT_OK, null);
        waitFor(() -> findText(detail.findViewById(R.id.linearLayout1), newPlate) != null);
    }

    /** The specification screen lists the car's parameters. */
    @Test
    public void specificationListsTheCarParameters() {
        TestSupport.login();
        // car1 is the seeded driver's car, whose parameters are checked below.
        Intent intent = new Intent().putExtra("car_id", "car1").putExtra("car_code", "鲁A12345");
        MyCarSpecificationActivity activity = Robolectric.buildActivity(MyCarSpecificationActivity.class, intent).setup().get();
        ViewGroup sections = activity.findViewById(R.id.linearLayout1);
        // The VIN shows once the parameters have loaded; the other values are then read at once.
        waitFor(() -> findText(sections, "LFWSB2A51HA000001") != null);
        assertNotNull(findText(sections, "WP12.460E50"));
        assertNotNull(findText(sections, "12R22.5"));
    }

    /**
     * The route screen replays the standard model's run: the track is fitted on the map, play
     * steps the arrow along, the end of the bar ends the replay, the switch shows fuel use; closing the
     * screen ends a replay.
     */
    @Test
    public void routeReplayStepsAlongTheStandardTrack() {
        TestSupport.login();
        ActivityController<FlagRouteActivity> controller = Robolectric.buildActivity(FlagRouteActivity.class,
                new Intent().putExtra("route_id", "r1")).setup();
        FlagRouteActivity activity = controller.get();
        // The seekbar may not exist until the route loads; a maximum of 30 means its track has
        // arrived.
        waitFor(() -> activity.findViewById(R.id.seekbar) != null
                && ((SeekBar) activity.findViewById(R.id.seekbar)).getMax() == 30);
        assertNotNull(findText(activity.getTitleBarView(), "济南 → 泰安"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_starttime)).getText().toString().endsWith(" 07:30"));
        ZHMapView map = activity.findViewById(R.id.zh_mapView);
        // The map is fitted when both end points, Jinan and Tai'an, lie within the visible bounds.
        assertTrue(map.getMap().getMapStatus().bound.contains(new LatLng(36.65, 117.00)));
        assertTrue(map.getMap().getMapStatus().bound.contains(new LatLng(36.20, 117.09)));

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        ImageView play = activity.findViewById(R.id.iv_button);
        play.performClick();
        // At least two steps show the replay is moving.
        waitFor(() -> seekBar.getProgress() >= 2);
        // Moving the bar to its end finishes the replay, and the button goes back to the play
        // icon.
        seekBar.setProgress(30);
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_play);

        activity.findViewById(R.id.iv_switch).performClick();
        // The switch turns the legend from speed to fuel use.
        assertEquals("0~10L/100km", ((TextView) activity.findViewById(R.id.tv_view1)).getText().toString());

        // a replay still playing ends with the screen
        play.performClick();
        controller.pause().stop().destroy();
        // Passes only once no live ModelTrackFragment.TimerThread is left among all threads.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof ModelTrackFragment.TimerThread && t.isAlive()));
    }

    // ---- rules

    /** Each rule of the add form shows its message; letters become capitals; a known frame is refused. */
    @Test
    public void addFormRulesShowTheirMessages() {
        // A driver with no cars, so only the rules below can refuse the form.
        newDriver();
        AddCarActivity activity = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        TextView failure = activity.findViewById(R.id.tv_addFailure);
        // Each row is frame number, engine number, plate and the expected message; a 7- and a
        // 15-character frame are both refused, and an empty plate does not stop the frame check.
        String[][] cases = {
                {"HA00001", "WP12460E50", "", "请输入正确的车架号"},
                {"LFWSB2A51HA0000", "WP12460E50", "", "请输入正确的车架号"},
                {randomVin(), "WP1246", "", "请输入正确的发动机号"},
                {randomVin(), "WP12460E50", "鲁A1234", "请输入正确的车牌号"},
                {"lfwsb2a51ha000001", "WP12460E50", "", "该车辆已被其他司机绑定"},
        };
        for (String[] c : cases) {
            fillForm(activity, c[0], c[1], c[2]);
            activity.findViewById(R.id.btn_ok).performClick();
            // The lambda reads this iteration's c, so each case waits for its own message.
            waitFor(() -> failure.getVisibility() == View.VISIBLE && c[3].equals(failure.getText().toString()));
        }
        // The last case was typed in lower case, and the field now shows it in capitals.
        assertEquals("LFWSB2A51HA000001", ((EditText) activity.findViewById(R.id.edittext_frameNum)).getText().toString());
        // Every case was refused, so the form is still on step one.
        assertTrue(activity.getCurrentFragment() instanceof AddCar_input_Fragment);
    }

    @Test
    public void plateFormats() {
        // Good plates include a two-letter plate, an eight-character plate, a trailing letter, a
        // trailer plate and a double-letter prefix.
        for (String good : new String[]{"鲁A12345", "京AD12345", "沪A12345F", "鲁B1234挂", "川AA1234"}) {
            assertTrue(good, CarNumberFormat.isCarNO(good));
        }
        // Bad plates: too few digits, too many, no province character, a lower-case letter, the
        // letter O, a trailing space, empty and null; null must return false rather than throw.
        for (String bad : new String[]{"鲁A1234", "鲁A123456", "AB12345", "鲁a12345", "鲁AO1234", "鲁A12345 ", "", null}) {
            assertFalse(String.valueOf(bad), CarNumberFormat.isCarNO(bad));
        }
    }

    // ---- helpers

    /** A new driver with these cars, logged in. */
    private JsonObject newDriver(JsonObject... cars) {
        // 137 followed by 10000000 to 99999998, always 11 digits.
        String phone = "137" + (10000000 + RANDOM.nextInt(89999999));
        JsonObject user = JsonParser.parseString("{\"password\": \"abc12345\", \"name\": \"测试司机\", \"accredState\": \"0\"}").getAsJsonObject();
        user.addProperty("phone", phone);
        user.addProperty("userId", "u" + phone);
        JsonArray list = new JsonArray();
        for (JsonObject car : cars) {
            list.add(car);
            // A car with status 1 becomes current; if several have it, the last one wins.
            if (car.get("status").getAsInt() == 1) {
                user.addProperty("carId", car.get("carId").getAsString());
                user.addProperty("carNo", car.get("carCode").getAsString());
                user.addProperty("vin8", car.get("vin8").getAsString());
            }
        }
        user.add("cars", list);
        // The same object is stored on the server and returned, so the tests read its later
        // changes from it.
        server.users.put(phone, user);
        TestSupport.login(phone, "abc12345");
        return user;
    }

    private static JsonObject car(String plate, int status) {
        String vin = randomVin();
        JsonObject car = JsonParser.parseString("{\"teamId\": \"t9\", \"teamName\": \"测试车队\", \"mainDriver\": \"测试司机\","
                + " \"carOwnname\": \"测试物流\", \"carOwnerPhone\": \"0531-88886666\", \"adminList\": [], \"canModifyCarCode\": \"1\","
                + " \"routeId\": \"r1\", \"spec\": {}}").getAsJsonObject();
        // The carId is built from the VIN, so every car gets its own.
        car.addProperty("carId", "t" + vin);
        car.addProperty("carCode", plate);
        car.addProperty("carVin", vin);
        // The VIN has 17 characters, so substring(9) keeps its last eight.
        car.addProperty("vin8", vin.substring(9));
        car.addProperty("status", status);
        return car;
    }

    private static String randomVin() {
        // LTEST plus 100000000000 to 899999999999, twelve digits, making 17 characters in all.
        return "LTEST" + (100000000000L + (long) (RANDOM.nextDouble() * 800000000000L));
    }

    /**
     * Only sets the text; the caller presses OK.
     */
    private static void fillForm(Activity activity, String frameNum, String engineNum, String plate) {
        ((EditText) activity.findViewById(R.id.edittext_frameNum)).setText(frameNum);
        ((EditText) activity.findViewById(R.id.edittext_engineNum)).setText(engineNum);
        ((EditText) activity.findViewById(R.id.edittext_carno)).setText(plate);
    }

    private static MyCarDetailActivity startDetail(JsonObject car) {
        // The detail needs both the carId and the teamId extras.
        Intent intent = new Intent().putExtra("carId", car.get("carId").getAsString()).putExtra("teamId", car.get("teamId").getAsString());
        MyCarDetailActivity detail = Robolectric.buildActivity(MyCarDetailActivity.class, intent).setup().get();
        ViewGroup sections = detail.findViewById(R.id.linearLayout1);
        // Waits until the sections have been built from the server's answer.
        waitFor(() -> sections.getChildCount() > 0);
        return detail;
    }

    /** Clicks the view showing this text (a title bar text or a section row's title). */
    private static void clickText(Activity activity, String text) {
        TextView view = findText(activity.getWindow().getDecorView(), text);
        // The text itself is the failure message, so a missing view names what was sought.
        assertNotNull(text, view);
        View clickable = view;
        // Climbs to the nearest ancestor with a click listener, since rows often listen on their
        // container; with none it clicks the topmost view.
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
    }

    private static TextView findText(View view, String text) {
        // Checks only the view's own visibility, not its ancestors', and returns the first match
        // depth first.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
