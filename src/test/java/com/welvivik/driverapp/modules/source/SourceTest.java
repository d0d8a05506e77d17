/*
 * Robolectric tests of the goods-source screens, run against the stub server. They cover searching
 * goods between two cities with a car type and length picked in another activity, and adding,
 * alerting and deleting a followed route. They also cover paging and pull-to-refresh of a route's
 * goods, the authentication gate on a goods row, and the two ways the detail page gets its URL.
 * Screens are chained by taking the next started intent, building the target activity from it, and
 * handing its result back with `receiveResult`. `loginNewDriver` gives a test its own user, so
 * state one test saves on the server does not show up in another.
 */
package com.welvivik.driverapp.modules.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.modules.authentication.AuthenMainActivity;
import com.welvivik.driverapp.modules.source.logic.FollowLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Find goods, followed routes and alerts, goods on a route, goods detail, car type and length. */
@RunWith(RobolectricTestRunner.class)
public class SourceTest {

    /** A driver of its own (no followed route, not authenticated). */
    static void loginNewDriver(String phone) {
        // `deepCopy` leaves the shared driver entry untouched. The copy keeps the driver's other
        // data but gets a new phone and a userId made from it; for example, 13900000201 gives
        // u13900000201.
        JsonObject user = TestSupport.server().users.get(TestSupport.DRIVER_PHONE).deepCopy();
        user.addProperty("phone", phone);
        user.addProperty("userId", "u" + phone);
        // The user is put into the stub's user map before logging in with the common driver
        // password.
        TestSupport.server().users.put(phone, user);
        TestSupport.login(phone, TestSupport.DRIVER_PASSWORD);
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next started intent off the queue, checks it targets the expected class, then
        // builds that activity from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Find tab: goods from start to end, the list's row count (without the pull header). */
    static ListView findGoods(GoodsSourceTabActivity tabs, String start, String end) {
        ((EditText) tabs.findViewById(R.id.et_start)).setText(start);
        ((EditText) tabs.findViewById(R.id.et_end)).setText(end);
        // The search runs from the tab activity, but the results list lives in the Find fragment's
        // view.
        tabs.findViewById(R.id.btn_search).performClick();
        ListView list = (ListView) in(tabs, GoodsSourceTab_Find_Fragment.class).findViewById(R.id.listview1);
        // The list turns visible once the search result is in.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    static void tapRow(ListView list, int row) {
        // Adds the header count, so row 0 is the first data row; with one pull header, row 0
        // becomes adapter position 1.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void lay(ListView list) {
        // Gives the list a fixed 720 by 1000 size and lays it out, so its visible children exist
        // for the selection and touch events used in the paging test.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
    }

    @Test
    public void findGoodsBetweenTwoCities_withCarTypeAndLength() {
        loginNewDriver("13900000201");
        ActivityController<GoodsSourceTabActivity> controller = Robolectric.buildActivity(GoodsSourceTabActivity.class).setup();
        // recreated (e.g. turned): the two restored tabs are kept, no fresh copies added
        GoodsSourceTabActivity tabs = controller.recreate().get();
        // Exactly two fragments after recreate, not four.
        assertEquals(2, tabs.getSupportFragmentManager().getFragments().size());
        tabs.findViewById(R.id.tv_cartype).performClick();
        // The car type button starts the picker; the same intent is later passed to
        // `receiveResult`, so the result is matched to that request.
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        SelectCarTypeActivity select = Robolectric.buildActivity(SelectCarTypeActivity.class, pick).setup().get();
        GridView types = (GridView) select.findViewById(R.id.recyclerview_cartype);
        GridView lengths = (GridView) select.findViewById(R.id.recyclerview_length);
        // Five types and five lengths; index 0 of the types is the unrestricted option.
        TestSupport.waitFor(() -> types.getCount() == 5 && lengths.getCount() == 5);
        assertEquals("不限", ((TextView) types.getAdapter().getView(0, null, types)).getText().toString());
        // Type at index 1 and length at index 3 are picked. The label checked below shows what
        // they map to in the stub data.
        types.performItemClick(null, 1, 1);
        lengths.performItemClick(null, 3, 3);
        select.findViewById(R.id.btn_ok).performClick();
        // Delivers the picker's result intent to the tab activity as its activity result.
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("车型车长：平板 13米", ((TextView) tabs.findViewById(R.id.tv_cartype)).getText().toString());

        ListView list = findGoods(tabs, "济南", "上海");
        // Six goods rows, not counting the pull header.
        assertEquals(6, list.getCount() - list.getHeaderViewsCount());
        // Position 1 of the adapter, which with one header is the first goods row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("钢材 10-15吨", ((TextView) row.findViewById(R.id.textview_car_type)).getText().toString());
        assertEquals("信息来源：路径", ((TextView) row.findViewById(R.id.textview_source)).getText().toString());
    }

    @Test
    public void followRoute_alertSwitchOffAndOn_deleteRoute() {
        loginNewDriver("13900000202");
        GoodsSourceTabActivity tabs = Robolectric.buildActivity(GoodsSourceTabActivity.class).setup().get();
        // Switches to the setup tab, whose fragment holds the followed-route list.
        tabs.findViewById(R.id.radioButton_tab_setup).performClick();
        ListView lines = (ListView) in(tabs, GoodsSourceTab_Setup_Fragment.class).findViewById(R.id.listview1);

        tabs.findViewById(R.id.btn_add).performClick();
        Intent addIntent = shadowOf(tabs).getNextStartedActivity();
        FlowlineAddActivity add = Robolectric.buildActivity(FlowlineAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.et_start)).setText("济南");
        ((EditText) add.findViewById(R.id.et_end)).setText("上海");
        add.findViewById(R.id.btn_save).performClick();
        // Saving finishes the add activity, which this waits for before the result is delivered
        // with no data.
        TestSupport.waitFor(add::isFinishing);
        shadowOf(tabs).receiveResult(addIntent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> lines.getCount() == 1);
        View row = lines.getAdapter().getView(0, null, lines);
        // The unread-alert count 12 for this route comes from the stub; car length shows the
        // unrestricted text because none was set.
        assertEquals("12", ((TextView) row.findViewById(R.id.textview_read_alert)).getText().toString());
        assertEquals("不限", ((TextView) row.findViewById(R.id.textview_car_length)).getText().toString());

        Switch alert = (Switch) tabs.findViewById(R.id.switch1);
        // The switch starts on once the data is loaded.
        TestSupport.waitFor(alert::isChecked);
        alert.setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both must hold: the switch stays off and the dialog has closed.
        TestSupport.waitFor(() -> !alert.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
        // Turning it back on is expected to stay checked with no dialog to answer.
        alert.setChecked(true);
        TestSupport.waitFor(alert::isChecked);

        tabs.findViewById(R.id.btn_delete).performClick();
        Intent deleteIntent = shadowOf(tabs).getNextStartedActivity();
        FlowlineDeleteActivity delete = Robolectric.buildActivity(FlowlineDeleteActivity.class, deleteIntent).setup().get();
        ListView choices = (ListView) delete.findViewById(R.id.listview1);
        TestSupport.waitFor(() -> choices.getAdapter() != null && choices.getCount() == 1);
        // Marks the only route as chosen in the delete screen's list.
        choices.setItemChecked(0, true);
        delete.findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor(delete::isFinishing);
        shadowOf(tabs).receiveResult(deleteIntent, Activity.RESULT_OK, null);
        // After the delete result arrives, the setup list reloads with no routes.
        TestSupport.waitFor(() -> lines.getCount() == 0);
    }

    @Test
    public void goodsOnARoute_pagingAtTheLastRow_pullToRefresh() {
        TestSupport.login();
        // A route built locally and passed as the "source_list_item" extra, so this test needs no
        // followed route on the server.
        FollowLine line = new FollowLine();
        line.id = "L1";
        line.startAddressName = "济南";
        line.endAddressName = "上海";
        GoodsSourceByLineActivity activity = Robolectric.buildActivity(GoodsSourceByLineActivity.class,
                new Intent().putExtra("source_list_item", line)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview1);
        // The expected header text ends with a space, which the comparison keeps.
        assertEquals("路线信息：济南 - 上海 ", ((TextView) activity.findViewById(R.id.textview1)).getText().toString());
        // One header row plus a first page of ten goods.
        TestSupport.waitFor(() -> list.getCount() == 1 + 10);

        // Selecting the last row and laying the list out brings its end into view, which loads the
        // next page: 12 goods plus the header gives 13.
        list.setSelection(list.getCount() - 1);
        lay(list);
        TestSupport.waitFor(() -> list.getCount() == 1 + 12);

        // Back at the top, a drag from y 10 down to y 400 is the pull-to-refresh gesture.
        list.setSelection(0);
        lay(list);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // Right after the pull only the header remains, so the refresh cleared the list before
        // reloading it.
        assertEquals(1, list.getCount());
        // The reload brings back only the first page of ten.
        TestSupport.waitFor(() -> list.getCount() == 1 + 10);
    }

    @Test
    public void authGate_driverNotAuthenticatedForThePlatform_isSentToAuthentication() {
        loginNewDriver("13900000203");
        GoodsSourceTabActivity tabs = Robolectric.buildActivity(GoodsSourceTabActivity.class).setup().get();
        ListView list = findGoods(tabs, "济南", "上海");
        tapRow(list, 0);
        // the auth check shows the progress dialog first: wait for the alert that follows it
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Its message says viewing goods details needs document authentication.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("查看货源详情需要进行资料认证", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // `peekNextStartedActivity` leaves the intent queued, so the next line can still take it
        // with `getNextStartedActivity`.
        TestSupport.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertEquals(AuthenMainActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detail_builtPlatformUrl_orTheUrlTheServerReturns() {
        TestSupport.login();
        Activity lujing = Robolectric.buildActivity(GoodsSourceDetailActivity.class, new Intent()
                .putExtra("DATA_SOURCES_CODE", 1).putExtra("GOODS_SOURCE_ID", "G001").putExtra("ONLY_CODE", "OC001")).setup().get();
        // For source code 1 the page builds the URL itself from the goods id and unique code.
        String url = shadowOf(webView(lujing)).getLastLoadedUrl();
        // The part after _rid varies from run to run, so only the start and the end of the URL are
        // checked.
        assertTrue(url.startsWith("https://www.goods-platform.example/activities/gooddetail/index.html?_rid="));
        assertTrue(url.endsWith("&goodssourceid=G001&onlycode=OC001"));

        Activity other = Robolectric.buildActivity(GoodsSourceDetailActivity.class, new Intent()
                .putExtra("DATA_SOURCES_CODE", 2).putExtra("GOODS_SOURCE_ID", "G002")).setup().get();
        // For another source code the URL comes back from the server asynchronously, so the test
        // waits for a loaded URL.
        TestSupport.waitFor(() -> shadowOf(webView(other)).getLastLoadedUrl() != null);
        assertEquals("http://h5host.example:18080/goods/detail.html?goodsSourceId=G002", shadowOf(webView(other)).getLastLoadedUrl());
        // The page stays open once the server's URL has loaded.
        assertFalse(other.isFinishing());
    }

    /** The view of the tab activity's fragment of that class. */
    static View in(GoodsSourceTabActivity tabs, Class<?> fragment) {
        // Returns the view of the first fragment that is an instance of the class. If none
        // matches, it fails with an `AssertionError` naming the class.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(fragment.getName());
    }

    static WebView webView(Activity detail) {
        // The fragment in container1 has a `WebView` as its root view; the cast would fail for any
        // other root.
        return (WebView) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.container1).getView();
    }
}
