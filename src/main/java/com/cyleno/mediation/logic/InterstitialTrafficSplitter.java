package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.InterstitialProvider;

/*
  Shows interstitials from only one of the sources, in percents defined by user.
 */
public class InterstitialTrafficSplitter extends AdTrafficSplitter implements InterstitialProvider, Proguard.KeepMethods {

    /**
     * False means nothing was shown, either because no provider was picked yet or because the
     * picked one declined.
     */
    @Override
    public boolean showInterstitial(Context context) {
        // Nothing to show until a load has picked a provider.
        return currentProvider != null && ((InterstitialProvider) currentProvider).showInterstitial(context);
    }
}
