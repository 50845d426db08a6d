/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: only the
 * members this library calls. No ad is fetched.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
