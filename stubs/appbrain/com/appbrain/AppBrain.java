/*
 * Stand-in for the AppBrain SDK (com.appbrain), which no registry serves: only the members this
 * library calls. The offer wall is only logged, never shown.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

    private static final String TAG = "AppBrainStandIn";
    private static AdService ads;

    public static synchronized void init(Context context) {
        if (ads == null) {
            Log.i(TAG, "initialized for " + context.getPackageName());
            ads = new AdService();
        }
    }

    /**
     * Null until init has run, so an offer wall can't be shown before.
     */
    public static AdService getAds() {
        return ads;
    }

    public static class AdService {
        public void showOfferWall(Context context) {
            Log.i(TAG, "showing the offer wall");
        }
    }
}
