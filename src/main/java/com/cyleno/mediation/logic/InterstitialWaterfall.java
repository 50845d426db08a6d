package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.InterstitialProvider;

/*
  A waterfall of interstitials: the interstitial that loaded is the one shown.
 */
public class InterstitialWaterfall extends AdWaterfall implements InterstitialProvider, Proguard.KeepMethods {

    @Override
    public boolean showInterstitial(Context context) {
        // False before any child has loaded, after a reload that failed, or when the loaded child
        // declines to show.
        return currentProvider != null && ((InterstitialProvider) currentProvider).showInterstitial(context);
    }
}
