/*
 * Wraps a list of providers and, on each load, either forwards to one of them picked uniformly at
 * random or reports no fill, based on a random roll against a fraction. The chosen provider is
 * kept in currentProvider so subclasses can act on it after load.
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
import java.util.Random;

/*
  Displays ads only at a certain percent of the times.
 */
public class AdDisplayPercent implements AdProvider, Proguard.KeepMethods {
    private static final String TAG = AdDisplayPercent.class.getSimpleName();

    /**
     * Shared by all instances of this class and its subclasses.
     */
    private static Random rnd = new Random();

    protected AdListener listener;
    protected List<AdProvider> providers = new ArrayList<>();
    /**
     * A fraction compared with nextDouble in [0, 1), not a 0-100 value: '0.3' serves about 30% of
     * loads, 0 never serves and 1 or more always serves.
     */
    private double percent;
    protected AdProvider currentProvider;

    @Override
    public void init(Object... args) throws AdInitException {
        // The first argument is the fraction; every later argument is cast to AdProvider.
        percent = Double.valueOf((String) args[0]);
        for (int i=1; i<args.length; i++) {
            providers.add((AdProvider) args[i]);
        }
    }

    @Override
    public void load(Context context) {
        double random = rnd.nextDouble();
        if (random < percent) {
            // At least one provider is required, since Random.nextInt rejects a bound of zero.
            int randomProvider = rnd.nextInt(providers.size());
            currentProvider = providers.get(randomProvider);
            // The listener is handed over at load time, so setListener must come before load to
            // take effect.
            currentProvider.setListener(listener);
            currentProvider.load(context);
        } else {
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        for (AdProvider provider : providers) {
            Log.d("destroying: " + provider.getClass().getSimpleName());
            provider.destroy();
        }
    }
}
