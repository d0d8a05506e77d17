/*
 * Runs the car butler's custom reminders under Robolectric: a car is picked on ChooseCarActivity
 * and items on AddProjectActivity, date and mileage are typed, and the reminder is saved. It then
 * checks that ButlerActivity's custom tab lists the reminder and that its detail shows the date
 * and both items. Two more tests check that a recreated ButlerActivity keeps its two tab fragments
 * and that saving without items is refused. follow takes the intent the last screen started,
 * checks its class and builds that activity, so every step goes through the real intents.
 */
package com.welvivik.driverapp.modules.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Create a custom reminder for a car with chosen items, see it in the list, open it. */
@RunWith(RobolectricTestRunner.class)
public class ButlerTest {

    private static View withText(View view, String text) {
        // isShown skips views hidden by themselves or by an ancestor; the search is depth first
        // and returns the first match.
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

    private static void tapRow(ListView lv, int position) {
        // The row view is built with a null convertView, and the position is also used as the item
        // id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void createReminder_seeItInTheList_openIt() {
        TestSupport.login();
        AddCustomActivity add = Robolectric.buildActivity(AddCustomActivity.class).setup().get();

        add.findViewById(R.id.tv_custom_car).performClick();
        ChooseCarActivity chooseCar = follow(add, ChooseCarActivity.class);
        ListView cars = (ListView) chooseCar.findViewById(R.id.listview1);
        TestSupport.waitFor(() -> cars.getAdapter().getCount() > 0);
        tapRow(cars, 0);
        // The chosen car reaches AddCustomActivity, which shows its plate; save_withoutItems feeds
        // that same step directly through onEvent.
        TestSupport.waitFor(() -> ((TextView) add.findViewById(R.id.tv_custom_car)).getText().length() > 0);

        add.findViewById(R.id.tv_custom_items).performClick();
        AddProjectActivity chooseItems = follow(add, AddProjectActivity.class);
        ListView items = (ListView) chooseItems.findViewById(R.id.lv);
        // The item list is expected to hold exactly five items.
        TestSupport.waitFor(() -> items.getAdapter().getCount() == 5);
        tapRow(items, 0);
        // Rows 0 and 2 are selected, and the text below joins their names in that order with the
        // Chinese list comma.
        tapRow(items, 2);
        // The confirm button is found by its visible text.
        withText(chooseItems.getWindow().getDecorView(), "确定").performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("更换机油、更换空气滤清器", ((TextView) add.findViewById(R.id.tv_custom_items)).getText().toString());

        ((EditText) add.findViewById(R.id.et_custom_date)).setText("2027-01-31");
        ((EditText) add.findViewById(R.id.et_custom_mileage)).setText("80000");
        add.findViewById(R.id.btn_custom_save).performClick();
        // Both must hold: the save-success toast has shown and the form is closing.
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && add.isFinishing());

        ButlerActivity butler = Robolectric.buildActivity(ButlerActivity.class).setup().get();
        // The custom tab has to be selected before its list is read.
        butler.findViewById(R.id.radiobutton_custom).performClick();
        ListView reminders = (ListView) butler.findViewById(R.id.lv_custom);
        TestSupport.waitFor(() -> reminders.getAdapter().getCount() == 1);
        tapRow(reminders, 0);
        CustomDetailActivity detail = follow(butler, CustomDetailActivity.class);
        assertEquals("提醒日期：2027-01-31", ((TextView) detail.findViewById(R.id.tv_custom_date)).getText().toString());
        ListView detailItems = (ListView) detail.findViewById(R.id.lv);
        // Two rows in the detail, matching the two items chosen.
        TestSupport.waitFor(() -> detailItems.getAdapter().getCount() == 2);
    }

    @Test
    public void recreated_keepsItsTwoTabs_backKeyReachesThePage() {
        TestSupport.login();
        // recreate() destroys the activity and builds a new one from its saved state.
        ButlerActivity butler = Robolectric.buildActivity(ButlerActivity.class).setup().recreate().get();
        // Exactly two fragments after recreation means the restored tabs were kept and no new
        // copies were added.
        assertEquals(2, butler.getSupportFragmentManager().getFragments().size());
        butler.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(butler.isFinishing()); // at the page's first entry the back key closes the screen
    }

    @Test
    public void save_withoutItems_isRefused() {
        TestSupport.login();
        AddCustomActivity add = Robolectric.buildActivity(AddCustomActivity.class).setup().get();
        // The car is supplied through the event, skipping the car screen, so that only the missing
        // items can stop the save.
        add.onEvent(new com.welvivik.driverapp.modules.butler.bean.ChooseCarEvent("car1", "渝A12345"));
        add.findViewById(R.id.btn_custom_save).performClick();
        // With a car but no items, saving is refused with the choose-items toast.
        assertEquals("请选择保养项目", ShadowToast.getTextOfLatestToast());
    }
}
