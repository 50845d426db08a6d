/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: only the
 * members this library calls. No ad is fetched.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
