/*
 * An interstitial provider that answers at once from inside load, failing with NO_FILL or loading
 * under its own name as shouldFail decides; showInterstitial returns the opposite of shouldFail.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.common.android.Proguard;

/*
  A test interstitial provider.
 */
public class TestInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {
    private AdListener listener;
    /**
     * Fails by default. Any single argument decides, as in TestBannerProvider.
     */
    private boolean shouldFail = true;

    @Override
    public boolean showInterstitial(Context context) {
        return !shouldFail;
    }

    @Override
    public void destroy() {
        //do nothing
    }

    @Override
    public void init(Object... args) throws AdInitException {
        // Only "true", in any case, keeps it failing; any other string, "false" included, makes it
        // load. No arguments, or more than one, leave the default.
        if (args.length == 1) {
            shouldFail = Boolean.parseBoolean((String) args[0]);
        }
    }

    @Override
    public void load(Context context) {
        // Without a listener, load does nothing.
        if (listener != null) {
            if (shouldFail) {
                listener.onFailedToLoad(AdError.NO_FILL);
            } else {
                listener.onLoaded("TestInterstitialProvider");
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
