/*
 * A process-wide singleton whose state (owner, appContext, mainView, receiver) belongs to the
 * activity that last called onInit and is replaced as a whole. The receiver hands each broadcast
 * payload to onMessage, which parses it into a UserMessage, stores it and builds the notification
 * through showNotification and getTargetIntent. onMessage then posts a reload or an unread event.
 * The same instance is an event-bus subscriber, so read-marking in onEvent happens only between
 * onInit and clearup. clearup takes effect only when it is called by the current owner.
 */
package com.welvivik.driverapp.framework.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.dao.beans.UserMessage;
import com.welvivik.driverapp.modules.cars.FlagRouteActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.cars.MyCarDetailActivity;
import com.welvivik.driverapp.modules.common.SplashActivity;
import com.welvivik.driverapp.modules.common.WebviewActivity;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.event.ReloadMessageEvent;
import com.welvivik.driverapp.modules.common.event.UnreadMessageEvent;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.fault.FaultActivity;
import com.welvivik.driverapp.modules.home.IMainView;
import com.welvivik.driverapp.modules.home.MainActivity;
import com.welvivik.driverapp.modules.maintain.MaintainActivity;
import com.welvivik.driverapp.modules.message.entity.MessageCode;
import com.welvivik.driverapp.modules.message.logic.PushMessageManager;
import com.welvivik.driverapp.modules.message.logic.PushMessageWebDao;
import com.welvivik.driverapp.modules.mycoupon.CouponConsumeHistoryActivity;
import com.welvivik.driverapp.modules.mycoupon.MyCouponActivity;
import com.welvivik.driverapp.modules.recommend.RecommendActivity;
import com.welvivik.driverapp.modules.subscribe.MySubscribeInfoActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.push.PushClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push for the main screen. onInit binds the device to the logged-in user and listens for the
 * push broadcast; each message is stored (PushMessageManager), shown as a notification whose tap
 * goes through SplashActivity and MainActivity ("notify_intent") to the message's screen, and the
 * message tab is refreshed (its red point re-queried, or the shown list reloaded). When the message
 * tab is shown the messages count as read: the server is told (MESSAGE_SET_MESSAGEREAD) and the
 * local badge is cleared. clearup undoes onInit.
 */
public class PushContext {
    private static final String TAG = "PushContext";
    /**
     * This channel id is created on Android O and later and passed to every notification builder;
     * both places must use the same id.
     */
    private static final String CHANNEL_ID = "push_message";
    /**
     * Created lazily by getInstance and never reset, so it outlives every activity that binds to
     * it.
     */
    private static PushContext instance;

    /**
     * The activity that last called onInit. clearup compares against it by identity.
     */
    private Activity owner;
    /**
     * The application context is used for the receiver, notifications and requests. It stays set
     * after clearup.
     */
    private Context appContext;
    /**
     * Null when the owner is not an IMainView; onMessage then always posts the unread event.
     */
    private IMainView mainView;
    /**
     * Non-null only while registered; release uses it to decide whether to unregister.
     */
    private BroadcastReceiver receiver;

    private PushContext() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized PushContext getInstance() {
        if (instance == null) {
            instance = new PushContext();
        }
        return instance;
    }

    /**
     * (Re)binds push to this activity: a MainActivity started anew takes over from the old one.
     */
    public void onInit(Activity activity) {
        // Runs first so that a repeated onInit never leaves the previous receiver registered
        // beside the new one.
        release();
        owner = activity;
        appContext = activity.getApplicationContext();
        mainView = activity instanceof IMainView ? (IMainView) activity : null;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMessage(intent.getStringExtra(PushClient.EXTRA_MESSAGE));
            }
        };
        IntentFilter filter = new IntentFilter(PushClient.ACTION_MESSAGE);
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        EventBusManager.register(this);
        // The device is bound only when a user is logged in. Until then the receiver is
        // registered, but onMessage drops every message.
        UserInfo userInfo = UserInfoManager.getCurrentUserBaseInfo();
        if (userInfo != null) {
            PushClient.register(appContext, userInfo.getUserId());
        }
    }

    /**
     * Undoes onInit, unless a newer activity has taken over since.
     */
    public void clearup(Activity activity) {
        // If MainActivity A and then B call onInit, A's later clearup returns here and B keeps
        // receiving push.
        if (activity != owner) {
            return;
        }
        release();
        // The push binding is dropped only here. release, which onInit also calls, leaves it in
        // place.
        PushClient.unregister(appContext);
        owner = null;
        mainView = null;
    }

    /**
     * Shared by onInit and clearup. It only unregisters the receiver and leaves the event bus; the
     * push binding and owner are left alone.
     */
    private void release() {
        if (receiver != null) {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already gone with the application it was registered on
            }
            // Cleared even when unregister threw, so calling release twice is harmless.
            receiver = null;
        }
        EventBusManager.unregister(this);
    }

    private void onMessage(String json) {
        LogUtil.d(TAG, "push message: " + json);
        // Empty payloads and messages that arrive while no user is logged in are dropped before
        // anything is stored or shown.
        if (TextUtils.isEmpty(json) || UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        }
        UserMessage message = new UserMessage();
        try {
            JSONObject object = new JSONObject(json);
            message.setTitle(object.optString("title"));
            message.setContent(object.optString("content"));
            message.setMessageCode(object.optInt("messageCode"));
            // An absent or JSON-null extra is kept as null. Otherwise optString would give "" or
            // the text "null", which getTargetIntent would have to skip.
            message.setExtra(object.has("extra") && !object.isNull("extra") ? object.optString("extra") : null);
            // A missing sevTime falls back to now, so the notification's setWhen always gets a
            // time.
            message.setSevTime(object.optLong("sevTime", System.currentTimeMillis()));
        } catch (JSONException e) {
            // If the payload is not valid JSON, the whole message is dropped: it is neither stored
            // nor shown.
            LogUtil.d(TAG, "bad push message: " + e);
            return;
        }
        // The message is stored before showNotification, which reads message.getId() and uses the
        // current time only while that id is still null.
        PushMessageManager.add(message);
        showNotification(message);
        // Without a mainView, or when another tab is current, the unread event is posted instead
        // of a list reload.
        if (mainView != null && mainView.getCurrentTab() == IMainView.TAB_MESSAGEFRAGMENT) {
            EventBusManager.post(new ReloadMessageEvent());
        } else {
            EventBusManager.post(new UnreadMessageEvent(false));
        }
    }

    private void showNotification(UserMessage message) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called for every message; re-creating an existing channel id does not reset the
            // user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The same id serves as the notification id and as the request code of both
        // PendingIntents. A repeated id therefore replaces the earlier notification: a stored id
        // of 42 always gives notification 42. The fallback of current milliseconds is truncated to
        // an int.
        int id = (int) (message.getId() == null ? System.currentTimeMillis() : message.getId());
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE is added only from API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent target = PendingIntent.getActivity(appContext, id, getTargetIntent(message), flags);
        // The target screen travels as a PendingIntent extra, so the notification always starts
        // the app at the splash screen. NEW_TASK is needed because the start comes from the
        // application context.
        Intent splash = new Intent(appContext, SplashActivity.class)
                .putExtra("notify_intent", target)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(message.getTitle()) ? appContext.getString(R.string.app_name) : message.getTitle())
                .setContentText(message.getContent())
                .setWhen(message.getSevTime())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(appContext, id, splash, flags));
        manager.notify(id, builder.build());
    }

    /**
     * The screen a message opens, by its code (as the message tab maps them); a message without one
     * opens the message tab.
     */
    private Intent getTargetIntent(UserMessage message) {
        JSONObject extra = null;
        try {
            // An empty extra and the literal text "null" are skipped. An extra that does not parse
            // is only logged, which leaves extra null.
            if (!TextUtils.isEmpty(message.getExtra()) && !"null".equals(message.getExtra())) {
                extra = new JSONObject(message.getExtra());
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "bad message extra: " + e);
        }
        Intent intent = null;
        // Codes that need keys from extra open nothing specific when those keys are missing. For
        // example, a car-details message whose extra has carId but no teamId falls through to
        // MainActivity.
        switch (message.getMessageCode()) {
            case MessageCode.PUSH_MESSAGE_CODE_CAR_LIST:
                intent = new Intent(appContext, MyCarActivity.class);
                break;
            case MessageCode.PUSH_MESSAGE_CODE_CAR_DETAILS:
                if (extra != null && extra.has("carId") && extra.has("teamId")) {
                    intent = new Intent(appContext, MyCarDetailActivity.class)
                            .putExtra("carId", extra.optString("carId"))
                            .putExtra("teamId", extra.optString("teamId"));
                }
                break;
            case MessageCode.PUSH_MESSAGE_CODE_ROUTE_DETAILS:
                if (extra != null && extra.has("routeId")) {
                    intent = new Intent(appContext, FlagRouteActivity.class).putExtra("route_id", extra.optString("routeId"));
                }
                break;
            case MessageCode.PUSH_MESSAGE_CODE_RECOMMEND_DETAILS:
                intent = new Intent(appContext, RecommendActivity.class);
                break;
            case MessageCode.PUSH_MESSAGE_CODE_ORDER_DETAILS:
                if (extra != null && extra.has("woCode")) {
                    intent = new Intent(appContext, MySubscribeInfoActivity.class).putExtra("woCode", extra.optString("woCode"));
                }
                break;
            case MessageCode.PUSH_MESSAGE_CODE_FAULT_DIAGNOSIS_PAGE:
                intent = new Intent(appContext, FaultActivity.class);
                break;
            case MessageCode.PUSH_MESSAGE_CODE_COUPON_LIST_PAGE:
                intent = new Intent(appContext, MyCouponActivity.class);
                break;
            case MessageCode.PUSH_MESSAGE_CODE_CONSUMPTION_RECORD_LIST_PAGE:
                if (extra != null && extra.has("activityId") && extra.has("vinCode")) {
                    intent = new Intent(appContext, CouponConsumeHistoryActivity.class)
                            .putExtra("activityId", extra.optString("activityId"))
                            .putExtra("vin", extra.optString("vinCode"));
                }
                break;
            case MessageCode.USH_MESSAGE_CODE_CAR_RECORD_MAINTAIN_PAGE:
                intent = new Intent(appContext, MaintainActivity.class);
                break;
            default:
                // Any other code opens the web view only when extra has a non-empty url; the
                // message title becomes the page title.
                if (extra != null && !TextUtils.isEmpty(extra.optString("url"))) {
                    intent = new Intent(appContext, WebviewActivity.class)
                            .putExtra("url", extra.optString("url"))
                            .putExtra("title", message.getTitle());
                }
                break;
        }
        if (intent == null) {
            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and drops the screens above
            // it, rather than stacking a second copy.
            intent = new Intent(appContext, MainActivity.class)
                    .putExtra("tab", "1")
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * The message tab was shown (or hidden): once shown, its messages have been read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnreadMessageEvent event) {
        // Acts only when isHiddenPoint is true and a user is logged in; every other event is
        // ignored.
        if (!event.isHiddenPoint() || UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        }
        // The badge is cleared locally before the server call, so it stays cleared even if the
        // request fails.
        PushMessageManager.clearBadge();
        PushMessageWebDao.setMessageRead(appContext, new CommonCallback<String>() {
            @Override
            public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                LogUtil.d(TAG, "messages marked read");
            }

            // A failure is not retried; the next qualifying event sends the request again.
            @Override
            public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                return true;
            }
        });
    }
}
