/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: showing the
 * loaded interstitial only reports it displayed.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean isLoaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final InterstitialAdListener listener = adListener;
        StandInAd.answer(this, new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isLoaded = true;
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }
        }, placementId);
    }

    public boolean isAdLoaded() {
        return isLoaded;
    }

    public boolean show() {
        if (!isLoaded) {
            return false;
        }
        isLoaded = false;
        // Unlike the SDK, which calls onInterstitialDismissed when the user closes the ad, this
        // stub never calls it.
        adListener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
        adListener = null;
    }
}
