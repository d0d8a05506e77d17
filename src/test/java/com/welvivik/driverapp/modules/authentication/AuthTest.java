/*
 * Runs the authentication screens under Robolectric: a driver who is not yet authenticated sees
 * the common fragment, submits ID data on CommonAuthActivity and then sees the authenticated
 * fragment, from which the benefits screen opens. A second test also authenticates on
 * LujingAuthActivity and then checks that searching goods sources and tapping a result starts
 * GoodsSourceDetailActivity with that source's id and data-source code. loginNewDriver copies the
 * seeded driver under a new phone, so authentication done in one test does not change the seeded
 * driver's status. submitData goes through the main screen's button and fills only the ID number.
 */
package com.welvivik.driverapp.modules.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.modules.source.GoodsSourceDetailActivity;
import com.welvivik.driverapp.modules.source.GoodsSourceTabActivity;
import com.welvivik.driverapp.modules.source.GoodsSourceTab_Find_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Authentication status and data, benefits, goods-platform authentication. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private static void loginNewDriver(String phone) {
        // deepCopy keeps the seeded driver's object unchanged for the other tests.
        JsonObject user = TestSupport.server().users.get(TestSupport.DRIVER_PHONE).deepCopy();
        user.addProperty("phone", phone);
        user.addProperty("userId", "u" + phone);
        TestSupport.server().users.put(phone, user);
        TestSupport.login(phone, TestSupport.DRIVER_PASSWORD);
    }

    private static Fragment shown(AuthenMainActivity main) {
        // The main screen swaps fragments by authentication status, and the tests wait on the
        // fragment it reports.
        return main.getCurrentFragment();
    }

    /** Submits the driver's data on the data authentication screen opened from the main screen. */
    private static void submitData(AuthenMainActivity main, String idCard) {
        // The main screen's button starts the data form, which is then built from the started
        // intent.
        main.findViewById(R.id.bt_auth).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        CommonAuthActivity form = Robolectric.buildActivity(CommonAuthActivity.class, next).setup().get();
        // The name field is prefilled from the driver's data, so only the ID number is typed.
        assertEquals("张师傅", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_idcard)).setText(idCard);
        form.findViewById(R.id.bt_auth).performClick();
        // Only an 18-character number is expected to be accepted and close the form; a shorter one
        // is refused with a toast and the form stays open.
        if (idCard.length() == 18) {
            TestSupport.waitFor(form::isFinishing);
        }
    }

    @Test
    public void statusRouting_submitData_thenAuthenticated_benefitsOpen() {
        loginNewDriver("13900000301");
        AuthenMainActivity main = Robolectric.buildActivity(AuthenMainActivity.class).setup().get();
        TestSupport.waitFor(() -> shown(main) instanceof AuthenCommonFragment);

        // Ten digits are refused with the ID format toast.
        submitData(main, "3701021990");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // Eighteen characters ending in the X check character are accepted.
        submitData(main, "37010219900101123X");
        TestSupport.waitFor(() -> shown(main) instanceof AuthenFragment);

        main.findViewById(R.id.tv_auth_good).performClick();
        Intent benefits = shadowOf(main).getNextStartedActivity();
        AuthenBenefitActivity activity = Robolectric.buildActivity(AuthenBenefitActivity.class, benefits).setup().get();
        assertEquals("认证权益", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
    }

    @Test
    public void authenticateWithLujing_thenItsGoodsDetailOpens() {
        loginNewDriver("13900000302");
        AuthenMainActivity main = Robolectric.buildActivity(AuthenMainActivity.class).setup().get();
        TestSupport.waitFor(() -> shown(main) instanceof AuthenCommonFragment);
        submitData(main, "37010219900101123X");
        TestSupport.waitFor(() -> shown(main) instanceof AuthenFragment);

        main.findViewById(R.id.rl_auth_lujing).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        LujingAuthActivity lujing = Robolectric.buildActivity(LujingAuthActivity.class, next).setup().get();
        TextView state = (TextView) lujing.findViewById(R.id.tv_state);
        // Before submitting, the Lujing state reads as not authenticated.
        TestSupport.waitFor(() -> "未认证".equals(state.getText().toString()));
        lujing.findViewById(R.id.bt_auth).performClick();
        TestSupport.waitFor(lujing::isFinishing);

        GoodsSourceTabActivity tabs = Robolectric.buildActivity(GoodsSourceTabActivity.class).setup().get();
        ((EditText) tabs.findViewById(R.id.et_start)).setText("济南");
        ((EditText) tabs.findViewById(R.id.et_end)).setText("上海");
        tabs.findViewById(R.id.btn_search).performClick();
        Fragment find = null;
        // Keeps the last GoodsSourceTab_Find_Fragment in the manager's list; the other fragments
        // are ignored.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            find = f instanceof GoodsSourceTab_Find_Fragment ? f : find;
        }
        ListView list = (ListView) find.getView().findViewById(R.id.listview1);
        TestSupport.waitFor(() -> list.getCount() > 1);
        // Row 1 is tapped, and the asserts below expect it to be source G001 with data-source code
        // 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The detail start may come after the click returns, so the test waits for the intent
        // before taking it.
        TestSupport.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(GoodsSourceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("G001", detail.getStringExtra("GOODS_SOURCE_ID"));
        // getIntExtra defaults to 0 here, so reading 1 shows the extra was really set.
        assertEquals(1, detail.getIntExtra("DATA_SOURCES_CODE", 0));
    }
}
