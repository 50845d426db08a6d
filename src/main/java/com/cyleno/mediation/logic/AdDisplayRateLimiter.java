/*
 * Base for providers that wrap one inner provider and enforce a minimum number of seconds between
 * ads, remembering the last time in SharedPreferences. The wrapper registers itself as the inner
 * provider's listener and forwards every callback, so a subclass can override a callback such as
 * onLoaded to record the time. Subclasses decide when to call isUnderLimit and saveLastShowTime;
 * both read the context set by setContext or load.
 */
package com.cyleno.mediation.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

/**
 * Sets a minimal time that has to pass between every pair of successive ads.
 */
public abstract class AdDisplayRateLimiter implements AdProvider, AdListener, Proguard.KeepMethods {
    protected static final String TAG = AdDisplayRateLimiter.class.getSimpleName();
    private static final String AD_LAST_TIME_SHOWN = "ad_last_shown";

    protected AdProvider provider;
    /**
     * Whole seconds; isUnderLimit multiplies by 1000 in int arithmetic, so keep this at most
     * 2147483 to stay within int range.
     */
    private int minSecondsBetweenLoads;

    private Context context;
    /**
     * Name of the SharedPreferences file, so limiters given the same tag share one last-shown
     * time.
     */
    private String tag;
    protected AdListener listener;

    @Override
    public void init(Object... args) throws AdInitException {
        // Arguments in order: inner provider, minimum seconds as a string, preferences tag.
        if (args.length != 3) {
            throw new AdInitException("Expecting 3 params, got: " + args.length);
        }

        provider = (AdProvider) args[0];
        minSecondsBetweenLoads = Integer.parseInt((String) args[1]);
        tag = (String) args[2];
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void load(Context context) {
        this.context = context;
        if (Log.isIsLoggingEnabled()) {
            Log.d("rate limiting: " + provider.getClass().getSimpleName() + " to " + minSecondsBetweenLoads + " seconds between ads.");
        }

        // Listening to the inner provider itself lets a subclass see each callback before the
        // outer listener does.
        provider.setListener(this);
        provider.load(context);
    }

    @Override
    public void destroy() {
        Log.d("destroying: " + provider.getClass().getSimpleName());
        provider.destroy();
    }

    /**
     * True when more than the minimum time has passed since the stored time. Nothing stored reads
     * as 0, so the first check passes. Example: minimum 60 and last shown 30 s ago gives 30000 >
     * 60000, false, so the ad is blocked. A stored time later than now gives a negative difference
     * and also blocks.
     */
    protected boolean isUnderLimit() {
        boolean isUnderLimit = false;
        long now = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        long timePassed = now - prefs.getLong(AD_LAST_TIME_SHOWN, 0);
        if (timePassed>minSecondsBetweenLoads*1000) { //TODO: take into account the possibility that the device date is off/time shifted.
            isUnderLimit = true;
        }
        Log.d("Minimum time between loads is: " + minSecondsBetweenLoads + " time passed: " + timePassed + " isUnderLimit? " + isUnderLimit);
        return isUnderLimit;
    }

    protected void saveLastShowTime() {
        SharedPreferences prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(AD_LAST_TIME_SHOWN, System.currentTimeMillis());
        // apply makes the new time visible to later reads of the same preferences at once and
        // writes it to disk in the background.
        edit.apply();
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded(String loadedProviderName) {
        if (listener != null) {
            listener.onLoaded(loadedProviderName);
        }
    }

    @Override
    public void onFailedToLoad(AdError error) {
        if (listener != null) {
            listener.onFailedToLoad(error);
        }
    }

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
