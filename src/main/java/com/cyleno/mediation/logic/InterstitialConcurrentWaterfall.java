package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;

/*
  Loads all the interstitials at once. When all have answered, the first in order that loaded is
  the one reported and shown.
 */
public class InterstitialConcurrentWaterfall extends InterstitialWaterfall implements Proguard.KeepMethods {

    @Override
    public void load(Context context) {
        currentProvider = null;
        // With no providers, no answer ever comes and the listener is never called.
        final int n = providers.size();
        // The name each provider loaded with, null for those that failed or have not answered.
        final String[] loadedNames = new String[n];
        final boolean[] answered = new boolean[n];

        // All listeners are set before any load starts, since a provider may answer inside its own
        // load call.
        for (int i = 0; i < n; i++) {
            final int index = i;
            providers.get(i).setListener(new ChildListener() {
                @Override
                public void onLoaded(String loadedProviderName) {
                    loadedNames[index] = loadedProviderName;
                    onAnswered(index, loadedNames, answered);
                }

                @Override
                public void onFailedToLoad(AdError error) {
                    onAnswered(index, loadedNames, answered);
                }
            });
        }
        for (int i = 0; i < n; i++) {
            providers.get(i).load(context);
        }
    }

    private void onAnswered(int index, String[] loadedNames, boolean[] answered) {
        answered[index] = true;
        for (boolean hasAnswered : answered) {
            if (!hasAnswered) {
                return;
            }
        }

        // Order, not speed, picks the winner. If the second loads before the first, the first is
        // still the one reported.
        for (int i = 0; i < loadedNames.length; i++) {
            if (loadedNames[i] != null) {
                // Only this one is shown by showInterstitial.
                currentProvider = providers.get(i);
                if (listener != null) {
                    listener.onLoaded(loadedNames[i]);
                }
                return;
            }
        }
        if (listener != null) {
            listener.onFailedToLoad(AdError.NO_FILL);
        }
    }
}
