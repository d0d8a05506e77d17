/*
 * Gets the device position through Android's LocationManager, using GPS when it is enabled and
 * otherwise the network provider. Both startLocation forms first call stopLocation, store the
 * manager and a new listener in the fields, and register that listener on the main looper.
 * stopLocation removes the listener and cancels the notification, so one instance runs at most one
 * request at a time. The one-fix form unregisters itself after its first update, while the
 * periodic form keeps delivering fixes until stopLocation is called.
 */
package com.welvivik.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welvivik.foundation.log.LogUtil;
import com.welvivik.location.bean.ZhLocationBean;

import java.util.List;

/**
 * The phone's position, from Android's LocationManager (GPS or network provider). One fix with
 * startLocation(context, callback), or a fix every interval ms, shown by a notification, with
 * startLocation(context, interval, notification, callback) until stopLocation().
 */
public class ZhLocationUtils {
    private static final String TAG = "ZhLocationUtils";
    /**
     * Fixed id, so a second periodic start replaces the notification already shown and
     * stopLocation cancels it by the same id.
     */
    private static final int NOTIFICATION_ID = 0x10c;

    /**
     * Kept so stopLocation can unregister the listener later; each start sets it before
     * enabledProvider, which reads it.
     */
    private LocationManager locationManager;
    /**
     * The listener handed to the manager, or null after stopLocation.
     */
    private LocationListener listener;
    /**
     * Non-null only while the periodic form's notification is shown.
     */
    private NotificationManager notificationManager;

    /**
     * One fix: the last known position of an enabled provider when there is one, else the next.
     * onFailure when no provider is enabled or locating is not allowed.
     */
    public void startLocation(Context context, final ZhLocationCallback callback) {
        // Releases any earlier request of this instance before the fields are overwritten;
        // otherwise its listener could no longer be removed.
        stopLocation();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = enabledProvider();
        if (provider == null) {
            LogUtil.d(TAG, "no location provider enabled");
            callback.onFailure();
            return;
        }
        try {
            // A cached fix is returned at once, in the calling thread rather than on the main
            // looper, and no listener is registered.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                callback.onSuccess(toBean(last));
                return;
            }
            listener = new SimpleListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Unregisters before calling back, so only one fix is delivered, and a
                    // callback that starts a new request does not have that new request removed.
                    stopLocation();
                    callback.onSuccess(toBean(location));
                }
            };
            // Zero minimum time and distance ask for the next update as soon as possible, and
            // updates are delivered on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Thrown when the location permission is missing; stopLocation then clears the
            // listener that was just created.
            LogUtil.e(TAG, "location not allowed: " + e);
            stopLocation();
            callback.onFailure();
        }
    }

    /**
     * A fix every interval ms; the notification is shown while locating.
     */
    public void startLocation(Context context, int interval, Notification notification, final ZhLocationCallback callback) {
        stopLocation();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = enabledProvider();
        if (provider == null) {
            LogUtil.d(TAG, "no location provider enabled");
            callback.onFailure();
            return;
        }
        listener = new SimpleListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onSuccess(toBean(location));
            }
        };
        try {
            // interval is the minimum time between updates in ms, and distance 0 means the device
            // need not move; for example, 5000 asks for a fix about every five seconds.
            locationManager.requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            LogUtil.e(TAG, "location not allowed: " + e);
            stopLocation();
            callback.onFailure();
            return;
        }
        // Shown only after updates were registered, so a permission failure leaves no notification
        // behind.
        if (notification != null) {
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void stopLocation() {
        // Both must be set: before any start, or after a stop, there is nothing to remove, and a
        // second call does nothing more.
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        listener = null;
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager = null;
        }
    }

    private String enabledProvider() {
        // getProviders(true) lists only enabled providers; when both are on, GPS is chosen over
        // network.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    /**
     * Only latitude and longitude are copied; accuracy, time and altitude are dropped.
     */
    private static ZhLocationBean toBean(Location location) {
        ZhLocationBean bean = new ZhLocationBean();
        bean.lat = location.getLatitude();
        bean.lon = location.getLongitude();
        return bean;
    }

    /**
     * Gives empty bodies for the other listener callbacks, so each anonymous listener above only
     * has to supply onLocationChanged.
     */
    private abstract static class SimpleListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
