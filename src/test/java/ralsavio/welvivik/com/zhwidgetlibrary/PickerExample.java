package ralsavio.welvivik.com.zhwidgetlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import ralsavio.welvivik.com.zhwidgetlibrary.bottom_select_dialog.BottomPickerDialog;

/**
 * The README's example of the bottom picker, in an activity in Robolectric: -Dpick=N scrolls the wheel to the
 * N-th item and taps the sure button. Run: mvn -B test -Dtest=PickerExample -Dpick=3 -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PickerExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<String> cities = Arrays.asList("北京", "上海", "重庆", "成都");
        new BottomPickerDialog(activity, cities).showDialog()
                .setOnMakeSureClickListener(new BottomPickerDialog.OnMakeSureClickListener() {
                    @Override
                    public void onSureClick(int position) {
                        System.out.println("picked: " + cities.get(position));
                    }
                });

        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView wheel = (ListView) dialog.findViewById(R.id.wheelview);
        int n = Integer.parseInt(System.getProperty("pick", "1")) - 1;
        wheel.performItemClick(wheel.getAdapter().getView(n, null, wheel), n, n);
        dialog.findViewById(R.id.button_sure).performClick();
    }
}
