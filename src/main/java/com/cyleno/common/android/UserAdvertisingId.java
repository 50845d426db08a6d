/*
 * Starts a background thread that asks Google Play services for the advertising id and stores it
 * in a static volatile field. A failure of any kind is only logged and leaves the field as it was.
 */
package com.cyleno.common.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id, read once off the main thread through Google Play services.
 */
public class UserAdvertisingId {

    private static volatile String advertisingId;

    public static void init(final Context context) {
        // The thread keeps the application context rather than the passed one, so it holds no
        // reference to an activity.
        final Context applicationContext = context.getApplicationContext();
        new Thread("UserAdvertisingId") {
            @Override
            public void run() {
                ThreadUtil.setBackgroudPriorityToCurrentThread();
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).getId();
                    Log.d("advertising id: " + advertisingId);
                } catch (Throwable t) {
                    Log.w("Can't read advertising id: ", t);
                }
            }
        }.start();
    }
}
