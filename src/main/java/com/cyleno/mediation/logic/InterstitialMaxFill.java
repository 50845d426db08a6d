/*
 * Adds showInterstitial to the fill limit by casting the wrapped provider to InterstitialProvider
 * and returning its result unchanged.
 */
package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.InterstitialProvider;

/*
  Limits the fill of an interstitial to a certain percent.
 */
public class InterstitialMaxFill extends AdMaxFill implements InterstitialProvider, Proguard.KeepMethods {

    @Override
    public boolean showInterstitial(Context context) {
        // Requires the wrapped provider to be an interstitial.
        InterstitialProvider interstitialProvider = (InterstitialProvider) provider;
        return interstitialProvider.showInterstitial(context);
    }
}
