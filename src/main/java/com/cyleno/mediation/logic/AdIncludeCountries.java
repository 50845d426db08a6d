/*
 * Wraps one provider and forwards load to it only when the country code stored in the app
 * preferences is in a configured set, otherwise reports no fill; a debug setting can force serving
 * everywhere. The listener given to this wrapper is passed to the inner provider just before its
 * load.
 */
package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.Prefs;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.common.android.SerializationUtil;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves the underlying provider only to users from certain countries, otherwise not serves.
 */
public class AdIncludeCountries implements AdProvider, Proguard.KeepMethods {
    private static final String TAG = AdIncludeCountries.class.getSimpleName();

    protected AdProvider provider;
    /**
     * Filled from init; codes are matched as exact, case-sensitive strings.
     */
    private Set<String> allowedCountries = new HashSet<>();

    private AdListener listener;

    @Override
    public void init(Object... args) throws AdInitException {
        // Arguments: inner provider first, then one or more country code strings; duplicates
        // collapse in the set.
        if (args.length<2) {
            throw new AdInitException("Expecting at least 2 args, got: " + args.length);
        }

        provider = (AdProvider) args[0];

        for (int i=1, n=args.length; i<n; i++) {
            allowedCountries.add((String) args[i]);
        }

        if (Log.isIsLoggingEnabled()) {
            Log.d("initialized with: " + provider.getClass().getSimpleName() + " countries: "
                +  SerializationUtil.serializeSet(allowedCountries));
        }
    }

    
    @Override
    public void load(Context context) {
        String userCountry = Prefs.getInstance(context).getCountryCode();

        // A null or unlisted country is not in the set and so gets no fill unless the debug
        // setting forces inclusion.
        if (!allowedCountries.contains(userCountry) && !DebugSettings.isAlwaysIncludeInCountryFilter()) {
            Log.d("Not serving to country: " + userCountry);
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
        } else {
            Log.d("Serving to country: " + userCountry);
            provider.setListener(listener);
            provider.load(context);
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
