/*
 * Adds showInterstitial to the country filter by casting the wrapped provider to
 * InterstitialProvider and returning its result unchanged.
 */
package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.InterstitialProvider;

/*
  Serves the interstitial only to users from certain countries.
 */
public class InterstitialIncludeCountries extends AdIncludeCountries implements InterstitialProvider, Proguard.KeepMethods {

    @Override
    public boolean showInterstitial(Context context) {
        // Requires the wrapped provider to be an interstitial.
        InterstitialProvider interstitialProvider = (InterstitialProvider) provider;
        return interstitialProvider.showInterstitial(context);
    }
}
