/*
 * Stand-in for the push service the app was built on (its SDK is not named in the app and
 * can't be had). Like such a service it binds this device to an alias (the logged-in user's id),
 * and a message the back end sends to that alias reaches the app as a broadcast (ACTION_MESSAGE,
 * limited to the app's own package) carrying the message JSON. Nothing here shows a notification:
 * the app does that (framework.push.PushContext).
 */
package com.welvivik.push;

import android.content.Context;
import android.content.Intent;

public final class PushClient {
    public static final String ACTION_MESSAGE = "com.welvivik.push.action.MESSAGE";
    /** The message JSON: title, content, messageCode, extra (a JSON text), sevTime (ms). */
    public static final String EXTRA_MESSAGE = "message";

    private static String alias;

    private PushClient() {
    }

    /** Binds this device to the alias; messages for other aliases are not delivered. */
    public static void register(Context context, String userAlias) {
        alias = userAlias;
    }

    public static void unregister(Context context) {
        alias = null;
    }

    /**
     * What the push channel does when the back end sends a message to an alias: if this device is
     * bound to it, the app gets the broadcast. Returns whether it was delivered.
     */
    public static boolean deliver(Context context, String toAlias, String messageJson) {
        if (alias == null || !alias.equals(toAlias)) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, messageJson);
        context.sendBroadcast(intent);
        return true;
    }
}
