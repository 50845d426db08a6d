/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: showing
 * the loaded interstitial only reports it opened.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean isLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        StandInAd.answer(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }
        }, adUnitId, adRequest);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void show() {
        // Unlike the SDK, this reports an opening even with no ad loaded, and it never calls
        // onAdClosed.
        isLoaded = false;
        adListener.onAdOpened();
    }
}
