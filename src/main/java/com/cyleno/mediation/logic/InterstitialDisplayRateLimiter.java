package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.InterstitialProvider;

/**
 * Sets a minimal time that has to pass from the last interstitial shown to the next load.
 */
public class InterstitialDisplayRateLimiter extends AdDisplayRateLimiter implements InterstitialProvider, Proguard.KeepMethods {
    @Override
    public void load(Context context) {
        // The context must be set before isUnderLimit reads preferences.
        setContext(context);
        // Over the limit, the load fails with NO_FILL without touching the wrapped provider. The
        // failure is reported synchronously from inside load.
        if (isUnderLimit()) {
            super.load(context);
        } else {
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        // Goes straight to the wrapped provider, which must be an InterstitialProvider or the cast
        // throws ClassCastException.
        InterstitialProvider interstitialProvider = (InterstitialProvider) provider;
        boolean isShown = interstitialProvider.showInterstitial(context);
        // Only a shown interstitial starts the wait.
        if (isShown) {
            saveLastShowTime();
        }
        return isShown;
    }
}
