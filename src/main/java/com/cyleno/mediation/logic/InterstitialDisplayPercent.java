package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.InterstitialProvider;

/*
  Shows an interstitial at a certain percent of cases.
 */
public class InterstitialDisplayPercent extends AdDisplayPercent implements InterstitialProvider, Proguard.KeepMethods {

    /**
     * False means nothing was shown, either because no provider was picked or because the picked
     * one declined.
     */
    @Override
    public boolean showInterstitial(Context context) {
        // Nothing to show until a load has picked a provider.
        return currentProvider != null && ((InterstitialProvider) currentProvider).showInterstitial(context);
    }
}
