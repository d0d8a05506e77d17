/*
 * Checks the message tab and push delivery on MainActivity against the stub message list in
 * HomeEndpoints. setUp resets that list from a deep copy of the seed, presets the guide flag so no
 * overlay appears, and logs in. The first test opens the message tab, waits for the stub to mark
 * the seeded messages read, then gets the fragment's private goPageActionHandler by reflection and
 * calls onGoPage to see which screen each message code opens. The second test delivers a push
 * through PushClient and checks the stored message, the badge count, the dot and the
 * notification's nested intents.
 */
package com.welvivik.driverapp.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.driverapp.modules.cars.FlagRouteActivity;
import com.welvivik.driverapp.modules.common.SplashActivity;
import com.welvivik.driverapp.modules.common.WebviewActivity;
import com.welvivik.driverapp.modules.home.fragment.MessageFragment_h5;
import com.welvivik.driverapp.modules.message.logic.PushMessageManager;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.hybrid.actionhandler.GoPageActionHandler;
import com.welvivik.push.PushClient;
import com.welvivik.stub.HomeEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The message tab and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {

    @Before
    public void setUp() {
        HomeEndpoints.messages = TestSupport.server().seed.getAsJsonArray("messages").deepCopy();
        new LocalCache(RuntimeEnvironment.getApplication()).putBoolean("home_high_lighter_guide", true);
        TestSupport.login();
    }

    @Test
    public void messageTabMarksReadAndOpensEachMessagesScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View msgDot = activity.findViewById(R.id.tab_msg).findViewById(R.id.home_tab_red_point);
        TestSupport.waitFor(() -> msgDot.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.tab_msg).performClick();
        // Showing the tab marks the first two seeded messages as read on the stub, after which the
        // dot is gone.
        TestSupport.waitFor(() -> !unread(0) && !unread(1));
        assertEquals(View.GONE, msgDot.getVisibility());

        // Keeps the last MessageFragment_h5 found among the manager's fragments.
        MessageFragment_h5 fragment = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment_h5) {
                fragment = (MessageFragment_h5) f;
            }
        }
        // The handler is a private field, so it is read by reflection and then called directly
        // with a MESSAGE action and a map of parameters.
        Field field = MessageFragment_h5.class.getDeclaredField("goPageActionHandler");
        field.setAccessible(true);
        GoPageActionHandler goPage = (GoPageActionHandler) field.get(fragment);

        HashMap<String, String> params = new HashMap<>();
        // Code 3 with a routeId in messageExtra opens FlagRouteActivity, with that id as route_id.
        params.put("messageCode", "3");
        params.put("messageExtra", "{\"routeId\":\"r7\"}");
        goPage.onGoPage("MESSAGE", params);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlagRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("r7", route.getStringExtra("route_id"));

        // The same map is reused, so messageCode and messageExtra are overwritten; code 30 with a
        // url opens WebviewActivity titled with messageTitle.
        params.put("messageCode", "30");
        params.put("messageExtra", "{\"url\":\"http://h5host.example:18080/driverh5/banner/safe.html\"}");
        params.put("messageTitle", "安全驾驶月");
        goPage.onGoPage("MESSAGE", params);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("安全驾驶月", page.getStringExtra("title"));
    }

    @Test
    public void pushedMessageIsStoredNotifiedAndRaisesTheBadge() throws Exception {
        // Marks every stub message as read, so the dot starts hidden and only the pushed message
        // can raise it.
        for (int i = 0; i < HomeEndpoints.messages.size(); i++) {
            HomeEndpoints.messages.get(i).getAsJsonObject().addProperty("read", true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View msgDot = activity.findViewById(R.id.tab_msg).findViewById(R.id.home_tab_red_point);
        Context app = RuntimeEnvironment.getApplication();

        // the back end stores the message, then pushes it to the driver
        JsonObject message = new JsonObject();
        message.addProperty("messageId", "msg9");
        message.addProperty("messageTitle", "围栏提醒");
        message.addProperty("messageCode", 3);
        message.addProperty("read", false);
        HomeEndpoints.messages.add(message);
        // The payload is JSON whose extra field is itself a JSON string holding the routeId, hence
        // the double escaping.
        String push = "{\"title\":\"围栏提醒\",\"content\":\"车辆驶出围栏\",\"messageCode\":3,"
                + "\"extra\":\"{\\\"routeId\\\":\\\"r9\\\"}\",\"sevTime\":1764720000000}";
        // deliver returns false for another user id and true for u1, and only the accepted push is
        // handled.
        assertFalse(PushClient.deliver(app, "someone-else", push));
        assertTrue(PushClient.deliver(app, "u1", push));
        TestSupport.waitFor(() -> msgDot.getVisibility() == View.VISIBLE);

        // Only one push was accepted, so the store holds one message, with its content, and the
        // badge count is 1.
        assertEquals(1, PushMessageManager.getAll().size());
        assertEquals("车辆驶出围栏", PushMessageManager.getAll().get(0).getContent());
        assertEquals(1, PushMessageManager.getBadgeNum());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("围栏提醒", shadowOf(notification).getContentTitle().toString());
        // A tap on the notification goes to SplashActivity, which carries the real target as a
        // PendingIntent in notify_intent; that target is FlagRouteActivity with route_id r9, taken
        // from the push's extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Intent target = shadowOf((PendingIntent) tap.getParcelableExtra("notify_intent")).getSavedIntent();
        assertEquals(FlagRouteActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("r9", target.getStringExtra("route_id"));
    }

    /**
     * True when the stub message at index has read false; index must lie within the list.
     */
    private static boolean unread(int index) {
        return !HomeEndpoints.messages.get(index).getAsJsonObject().get("read").getAsBoolean();
    }
}
