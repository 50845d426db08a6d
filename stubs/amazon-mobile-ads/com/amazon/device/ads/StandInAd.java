/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which no registry serves: how the
 * stand-in ads answer a load. A request answers on the main looper, as the SDK does: loaded, or
 * REQUEST_ERROR when no app key is registered. Each request is logged.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class StandInAd {

    static void answer(final Ad ad, final DefaultAdListener listener, AdTargetingOptions options) {
        Log.i("AmazonAdsStandIn", "loading for app key " + AdRegistration.appKey + ", geolocation: "
                + (options != null && options.isGeoLocationEnabled));
        final boolean isValid = AdRegistration.appKey != null && !AdRegistration.appKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (isValid) {
                    listener.onAdLoaded(ad, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(ad, new AdError(AdError.ErrorCode.REQUEST_ERROR, "No app key"));
                }
            }
        });
    }
}
