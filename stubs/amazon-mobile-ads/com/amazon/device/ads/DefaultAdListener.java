/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which no registry serves: only the
 * members this library calls. No ad is fetched.
 */
package com.amazon.device.ads;

public class DefaultAdListener {

    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdExpanded(Ad ad) {
    }

    public void onAdDismissed(Ad ad) {
    }
}
