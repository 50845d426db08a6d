/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: only the
 * members this library calls. No ad is fetched.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
