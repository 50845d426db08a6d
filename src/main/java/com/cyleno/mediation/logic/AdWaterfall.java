/*
 * Loads its child providers one at a time: each child gets a fresh listener before its load, a
 * failure moves on to the next index, and the first success is stored in currentProvider and
 * passed up. Running past the last child reports NO_FILL, so an empty list fails at once. Clicks
 * and dismissals from whichever child is listening are relayed through ChildListener.
 */
package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

import java.util.ArrayList;
import java.util.List;

/*
  Tries the providers one after another, in the order given, until one loads.
 */
public class AdWaterfall implements AdProvider, Proguard.KeepMethods {
    private static final String TAG = AdWaterfall.class.getSimpleName();

    protected List<AdProvider> providers = new ArrayList<>();
    protected AdListener listener;
    /**
     * The provider that loaded last; null while none has.
     */
    protected AdProvider currentProvider;

    @Override
    public void init(Object... args) throws AdInitException {
        for (Object arg : args) {
            // Each argument must already be a provider built by the parser; anything else throws
            // ClassCastException here.
            providers.add((AdProvider) arg);
        }
    }

    @Override
    public void load(Context context) {
        // Cleared so that a reload does not keep the previous winner while the new round runs.
        currentProvider = null;
        loadFrom(0, context);
    }

    private void loadFrom(final int index, final Context context) {
        if (index >= providers.size()) {
            Log.d("no provider loaded");
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
            return;
        }

        final AdProvider provider = providers.get(index);
        // The listener is set before load because a child may answer inside its own load call, as
        // TestInterstitialProvider does.
        provider.setListener(new ChildListener() {
            @Override
            public void onLoaded(String loadedProviderName) {
                currentProvider = provider;
                if (listener != null) {
                    listener.onLoaded(loadedProviderName);
                }
            }

            @Override
            public void onFailedToLoad(AdError error) {
                Log.d(provider.getClass().getSimpleName() + " failed: " + error + ", trying the next one");
                // With three children where the first two fail, this moves to index 2 and, if that
                // fails too, to 3, which reports NO_FILL.
                loadFrom(index + 1, context);
            }
        });
        provider.load(context);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Every child is destroyed, not only the one that loaded.
        for (AdProvider provider : providers) {
            Log.d("destroying: " + provider.getClass().getSimpleName());
            provider.destroy();
        }
    }

    /**
     * A child's listener: clicks and dismissals go straight to this provider's listener.
     */
    protected abstract class ChildListener implements AdListener {
        @Override
        public void onClicked() {
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onDismissed() {
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }
}
