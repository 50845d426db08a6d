/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: how the
 * stand-in ads answer a load. A request for a placement answers on the main looper, as the SDK
 * does: loaded, or an error when no placement id is set. Each request is logged.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class StandInAd {

    static final int INVALID_PLACEMENT_ERROR_CODE = 2001;

    static void answer(final Ad ad, final AdListener listener, String placementId) {
        Log.i("FacebookAdsStandIn", "loading placement " + placementId + ", child directed: " + AdSettings.isChildDirected
                + ", test devices: " + AdSettings.testDevices);
        final boolean isValid = placementId != null && !placementId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (isValid) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, new AdError(INVALID_PLACEMENT_ERROR_CODE, "No placement id"));
                }
            }
        });
    }
}
