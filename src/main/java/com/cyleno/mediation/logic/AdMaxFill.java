/*
 * Wraps one provider and lets only a given percentage of load calls reach it, answering the rest
 * with a no-fill to the listener.
 */
package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

import java.util.Random;

/*
  Limits the fill to a certain percent.
 */
public class AdMaxFill implements AdProvider, Proguard.KeepMethods {
    private static final String TAG = AdMaxFill.class.getSimpleName();

    protected AdProvider provider;
    private AdListener listener;
    private Random rnd = new Random();
    /**
     * Whole percent from 0 to 100, checked in init.
     */
    private int percent;

    @Override
    public void init(Object... args) throws AdInitException {
        // Arguments: inner provider, then the percent as a string; a non-numeric string makes
        // parseInt throw NumberFormatException.
        if (args.length != 2) {
            throw new AdInitException("Expecting 2 args, got: " + args.length);
        }
        provider = (AdProvider) args[0];
        percent = Integer.parseInt((String) args[1]);
        if (percent < 0 || percent > 100) {
            throw new AdInitException("Invalid maxFill: " + percent);
        }
    }

    @Override
    public void load(Context context) {

        // nextInt(100) gives 0 to 99, so 'randomValue < percent' holds for exactly percent of the
        // 100 values: 0 never serves, 100 always serves, 30 serves on rolls 0 to 29.
        int randomValue = rnd.nextInt(100);
        if (randomValue < percent) {
            Log.d("maxFill is: " + percent + " random is: " + randomValue + " serving");
            // The listener reaches the inner provider only on the serving path, just before its
            // load.
            provider.setListener(listener);
            provider.load(context);
        } else {
            Log.d("maxFill is: " + percent + " random is: " + randomValue + " NOT serving");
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
        Log.d("destroying: " + provider.getClass().getSimpleName());
        provider.destroy();
    }
}
