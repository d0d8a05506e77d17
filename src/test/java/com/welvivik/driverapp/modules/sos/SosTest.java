/*
 * Robolectric tests of the SOS screen. They check its three tabs, that the server's number list
 * replaces the cached list in `LocalStorage` and is kept for next time, and that confirming a
 * number starts a call intent. A second test checks that a recreated activity still shows its tabs
 * and numbers. `withText` finds the confirm dialog's call button by its text.
 */
package com.welvivik.driverapp.modules.sos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.foundation.utils.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Three tabs from SOS_NUMBERS, the server list replacing and refreshing the cached one, a call after confirming. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

    /**
     * Depth-first search of the view tree that returns the first `TextView` whose text equals
     * `text`, or null if none does. Unlike the helper of the same name in `StationsTest`, it does
     * not require the view to be shown.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    @Test
    public void tabs_serverListReplacesAndRefreshesTheCache_callAfterConfirm() {
        TestSupport.login();
        // The cache is seeded with one old entry under "sosType1" before the activity is built.
        // Seeing it replaced then shows the server list won.
        LocalStorage cache = new LocalStorage(RuntimeEnvironment.getApplication());
        cache.putString("sosType1", "[{\"name\":\"旧号码\",\"tel\":\"100\",\"imgPath\":\"http://img.example/sos/old.png\"}]");
        SosActivity activity = Robolectric.buildActivity(SosActivity.class).setup().get();
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) activity.findViewById(R.id.tab_sos);
        assertEquals(3, tabs.getTabCount());
        assertEquals("保险公司", tabs.getTabAt(2).getText().toString());
        RecyclerView numbers = (RecyclerView) activity.findViewById(R.id.ry_number);
        // Three rows, not the one cached row, means the server's list replaced the cache's list on
        // screen.
        TestSupport.waitFor(() -> numbers.getAdapter().getItemCount() == 3);
        // The cache now holds the server list, so a later start shows it first.
        org.junit.Assert.assertTrue(cache.getString("sosType1").contains("\"tel\":\"110\"")); // shown first next time

        // Measure and layout make the `RecyclerView` create view holders. Without them,
        // `findViewHolderForAdapterPosition` returns null.
        numbers.measure(0, 0);
        numbers.layout(0, 0, 1000, 2000);
        numbers.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // If no view in the dialog has that text, `withText` returns null and the click throws.
        withText(confirm.getWindow().getDecorView(), "拨打").performClick();
        TestSupport.waitFor(() -> true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The first row of the server list has the number 110, so the call intent carries it as a
        // tel URI.
        assertEquals("tel:110", call.getDataString());
    }

    @Test
    public void recreated_showsItsTabsAndNumbers() {
        TestSupport.login();
        // `recreate()` destroys and rebuilds the activity as on a configuration change; the
        // rebuilt one must still reach three tabs and three numbers.
        SosActivity activity = Robolectric.buildActivity(SosActivity.class).setup().recreate().get();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_sos)).getTabCount());
        RecyclerView numbers = (RecyclerView) activity.findViewById(R.id.ry_number);
        TestSupport.waitFor(() -> numbers.getAdapter().getItemCount() == 3);
    }
}
