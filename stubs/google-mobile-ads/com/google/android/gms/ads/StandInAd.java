/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: how the
 * stand-in ads answer a load. A request for an ad unit answers on the main looper, as the SDK
 * does: loaded, or INVALID_REQUEST when no ad unit id is set. Each request is logged.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class StandInAd {

    static final String TAG = "GoogleMobileAdsStandIn";

    static void answer(final AdListener listener, String adUnitId, AdRequest request) {
        Log.i(TAG, "loading ad unit " + adUnitId + " with " + request);
        final boolean isValid = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (isValid) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
