/*
 * Adapts the AppBrain SDK to the mediation InterstitialProvider contract. init stores the slot
 * source id used to tag ad events. load initializes the SDK on its first call and then reports
 * success right away. showInterstitial tracks request, fill and impression events around showing
 * the AppBrain offer wall.
 */
package com.cyleno.providers.appbrain;

import android.content.Context;

import com.appbrain.AppBrain;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;

public class AppbrainInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {

    /**
     * Guards AppBrain.init so it runs only on the first load call of this instance.
     */
    private boolean isInitialized = false;
    private AdListener listener;
    private String slotAdSourceId;

    @Override
    public void init(Object... args) throws AdInitException {
        // Exactly one argument is accepted; the cast below throws ClassCastException if it is not
        // a String.
        if (args.length != 1) {
            throw new AdInitException("Expecting slotAdSourceId argument, got :" + args.length + " args.");
        }
        slotAdSourceId = (String) args[0];
    }

    @Override
    public void load(Context context) {

        if (isInitialized == false) {
            AppBrain.init(context);
            isInitialized = true;
        }

        //appbrain loads on show
        if (listener != null) {
            listener.onLoaded("AppbrainInterstitialProvider");
        }
    }

    @Override
    public void destroy() {
        //do nothing
    }

    @Override
    public boolean showInterstitial(Context context) {
        // All three events are tracked on every call, and true is returned whatever showOfferWall
        // does.
        AdEvents.getInstance().track(AdEventType.REQUEST,slotAdSourceId);
        AdEvents.getInstance().track(AdEventType.FILL,slotAdSourceId);
        AppBrain.getAds().showOfferWall(context);
        AdEvents.getInstance().track(AdEventType.IMPRESSION,slotAdSourceId);
        return true;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
