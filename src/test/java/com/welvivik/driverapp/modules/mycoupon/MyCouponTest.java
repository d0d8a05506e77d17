/*
 * Robolectric tests that drive the coupon screens against the stub server's data: the coupon list
 * with its usable and unpaid tabs and detail panel, the consumption history, the receipt page, and
 * the QR-code page. Each test builds its activity with Robolectric and polls `TestSupport.waitFor`
 * until the asynchronous data shows in the views. It then asserts on view text, visibility,
 * toasts, started intents, or the payment state kept in `MoreEndpoints.payOrders`. `setUp` runs
 * first, so every activity is built with the stub running and a driver logged in.
 */
package com.welvivik.driverapp.modules.mycoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.modules.mycoupon.entity.CouponInfoBean;
import com.welvivik.stub.MoreEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My coupons, consumption history, receipt and QR code, on the stub's two coupons. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponTest {
    /**
     * Sent as the "vin" extra when the consumption history is opened.
     */
    private static final String VIN = "LFWSB2A51HA000001";

    /**
     * `server()` is called before `login()`, so each test starts with the stub in place and a
     * logged-in session.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    /**
     * Builds the row's view from the adapter and passes it with the position as both position and
     * id, as a tap would. Positions count from the adapter's first item with no header offset,
     * unlike `SourceTest.tapRow`.
     */
    private static void tapRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void myCoupons_listByStatus_info_stationsOfChosenCity() {
        // `setup()` runs create, start, postCreate, resume and visible, so the views are attached
        // before they are looked up.
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        ListView coupons = (ListView) activity.findViewById(R.id.lv_coupon);
        TextView usable = (TextView) activity.findViewById(R.id.rb_coupon_usable);
        // Both parts must hold: one row in the list and the usable tab's label showing the count
        // 1. This proves the list and the tab count come from the same load.
        TestSupport.waitFor(() -> coupons.getAdapter().getCount() == 1 && usable.getText().toString().equals("可使用(1)"));

        tapRow(coupons, 0);
        // Tapping the first coupon opens its detail; the station list becoming shown marks the
        // detail as loaded.
        TestSupport.waitFor(() -> activity.findViewById(R.id.lv_coupon_station).isShown());
        assertEquals("限活动服务站保养工时使用", ((TextView) activity.findViewById(R.id.tv_coupon_rule)).getText().toString());
        // A usable coupon offers no pay button; the unpaid test below expects the opposite.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_coupon_pay).getVisibility());

        activity.findViewById(R.id.tv_coupon_city).performClick();
        // the city request's progress dialog is an AlertDialog too: wait for the list of cities
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(cities).clickOnItem(0); // 重庆市
        ListView stations = (ListView) activity.findViewById(R.id.lv_coupon_station);
        // Choosing the first city loads that city's stations, two in the stub.
        TestSupport.waitFor(() -> stations.getAdapter().getCount() == 2);
    }

    @Test
    public void pay_withoutWeChat_isRefused_andNothingIsPaid() {
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        // Switches to the unpaid tab before the list is read, so the single row expected next
        // comes from that filter.
        activity.findViewById(R.id.rb_coupon_unpaid).performClick();
        ListView coupons = (ListView) activity.findViewById(R.id.lv_coupon);
        // The row's bean must have the expected coupon name, not just any single row. Otherwise
        // the list left over from the default tab could pass the count.
        TestSupport.waitFor(() -> coupons.getAdapter().getCount() == 1
                && "机油券".equals(((CouponInfoBean) coupons.getAdapter().getItem(0)).getCouponName()));
        tapRow(coupons, 0);
        View pay = activity.findViewById(R.id.btn_coupon_pay);
        TestSupport.waitFor(pay::isShown);

        pay.performClick();
        // The app refuses to pay because it reports no WeChat installed, and shows the toast this
        // waits for.
        TestSupport.waitFor(() -> "未安装微信，无法完成支付".equals(ShadowToast.getTextOfLatestToast()));
        // The stub's order record is still NOTPAY, so the refused attempt reached no payment on
        // the server side.
        assertEquals("NOTPAY", MoreEndpoints.payOrders.get("NO2026120002").get("trade_state").getAsString());
    }

    @Test
    public void consumeHistory_listsRecords_andRowOpensReceipt() {
        // The history screen is opened directly with the activity id and VIN extras it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponConsumeHistoryActivity.class)
                .putExtra("activityId", "a1").putExtra("vin", VIN);
        Activity activity = Robolectric.buildActivity(CouponConsumeHistoryActivity.class, intent).setup().get();
        ListView records = (ListView) activity.findViewById(R.id.lv_consume_history);
        // The adapter may still be null before the records arrive, so it is checked before
        // `getCount` is called.
        TestSupport.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 3);

        tapRow(records, 1);
        // `getNextStartedActivity` removes the intent from the shadow's queue, so a second call
        // would not return it again.
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsumeResultActivity.class.getName(), receipt.getComponent().getClassName());
        // Row index 1 is the second record, whose id is r2; the receipt test opens that same
        // record.
        assertEquals("r2", receipt.getStringExtra("recordId"));
    }

    @Test
    public void receipt_showsTheRecord() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumeResultActivity.class).putExtra("recordId", "r2");
        Activity activity = Robolectric.buildActivity(ConsumeResultActivity.class, intent).setup().get();
        TextView station = (TextView) activity.findViewById(R.id.tv_serverstation);
        // The receipt loads asynchronously, so the test waits for non-empty station text before
        // comparing values.
        TestSupport.waitFor(() -> station.getText().length() > 0);
        assertEquals("重庆九龙坡重卡服务站", station.getText().toString());
        assertEquals("250.00", ((TextView) activity.findViewById(R.id.tv_consume_count_back)).getText().toString());
        assertEquals("成功", ((TextView) activity.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCode_decodesBackToTheTradeCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewConsumeQRcodeActvity.class).putExtra("tradeCode", "TC2026120001");
        Activity activity = Robolectric.buildActivity(ViewConsumeQRcodeActvity.class, intent).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // One int per pixel, in row-major order; a 300 by 300 bitmap, for example, needs 90000
        // entries.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The pixels go through a luminance source, then a hybrid binarizer, then a QR reader.
        // Decoding succeeds only if the drawn image really encodes the text.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("TC2026120001", text);
        // The label under the image must also contain the trade code.
        assertTrue(((TextView) activity.findViewById(R.id.tv_qrcode)).getText().toString().contains("TC2026120001"));
    }
}
