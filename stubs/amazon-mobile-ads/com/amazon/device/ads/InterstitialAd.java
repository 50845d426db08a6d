/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which no registry serves: showing the
 * loaded interstitial only reports it shown.
 */
package com.amazon.device.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

    private DefaultAdListener listener;
    private boolean isLoaded;

    public InterstitialAd(Activity activity) {
    }

    /**
     * The timeout is ignored in this stub, unlike Amazon's SDK, where it limits how long an ad
     * load may take.
     */
    public void setTimeout(int timeoutMillis) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        return loadAd(null);
    }

    public boolean loadAd(AdTargetingOptions options) {
        final DefaultAdListener adListener = listener;
        StandInAd.answer(this, new DefaultAdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                isLoaded = true;
                adListener.onAdLoaded(ad, adProperties);
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                adListener.onAdFailedToLoad(ad, error);
            }
        }, options);
        return true;
    }

    public boolean showAd() {
        boolean wasLoaded = isLoaded;
        isLoaded = false;
        return wasLoaded;
    }
}
