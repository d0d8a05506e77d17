/*
 * Shows the bottom picker with four cities in a Robolectric activity. It checks the list count and
 * the text of item 2, then picks that item and taps the sure button. The listener must then
 * receive position 2.
 */
package ralsavio.welvivik.com.zhwidgetlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import ralsavio.welvivik.com.zhwidgetlibrary.bottom_select_dialog.BottomPickerDialog;

/** The bottom picker shows its items and returns the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class BottomPickerDialogTest {

    @Test
    public void showsItems_returnsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> cities = Arrays.asList("北京", "上海", "重庆", "成都");
        // A one-element array lets the anonymous listener write back. The value -1 stays if
        // onSureClick is never called.
        final int[] chosen = {-1};
        new BottomPickerDialog(activity, cities).showDialog().setOnMakeSureClickListener(new BottomPickerDialog.OnMakeSureClickListener() {
            @Override
            public void onSureClick(int position) {
                chosen[0] = position;
            }
        });
        // Runs pending main-looper work before the latest dialog is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView wheel = (ListView) dialog.findViewById(R.id.wheelview);
        assertEquals(4, wheel.getAdapter().getCount());
        assertEquals("重庆", ((TextView) wheel.getAdapter().getView(2, null, wheel).findViewById(R.id.item_tv)).getText().toString());

        // Position 2 is "重庆". The item click comes before the sure button, so that click decides
        // what is reported.
        wheel.performItemClick(wheel.getAdapter().getView(2, null, wheel), 2, 2);
        dialog.findViewById(R.id.button_sure).performClick();
        assertEquals(2, chosen[0]);
        assertEquals("重庆", cities.get(chosen[0]));
    }
}
