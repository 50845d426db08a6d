/*
 * Adapts Audience Network interstitials to the mediation InterstitialProvider contract and acts as
 * the SDK's interstitial listener. init stores the slot source id and placement id and rebuilds
 * the SDK test devices. load throttles requests per placement through a static timestamp map
 * shared by all instances; otherwise it replaces the current InterstitialAd and starts loading it.
 * SDK callbacks forward load, error, click and dismissal to the mediation listener and track fill,
 * click and impression events. showInterstitial shows whichever ad the last accepted load created.
 */
package com.cyleno.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;

import java.util.HashMap;
import java.util.Map;

public class FacebookInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods, InterstitialAdListener {

    private static final String TAG = FacebookInterstitialProvider.class.getSimpleName();
    private InterstitialAd interstitialAd;
    private AdListener listener;
    private String slotAdSourceId;
    private String fbPlacementId;

    /**
     * Minimum gap in milliseconds between requests for the same placement id.
     */
    private static final int MIN_TIME_BETWEEN_REQUESTS = 15000;
    /**
     * Static, so the throttle holds across every provider instance using the same placement;
     * values are System.currentTimeMillis() of the last request.
     */
    private static Map<String, Long> lastRequestTime = new HashMap<String, Long>();

    @Override
    public void init(Object... args) throws AdInitException {
        try {
            // Any other count throws AdInitException, which the catch below logs and wraps once
            // more.
            if (args.length == 2) {
                slotAdSourceId = (String) args[0];
                fbPlacementId = (String) args[1];

                // remove test devices
                AdSettings.clearTestDevices();

                String[] testDevices = CyleNo.getProviderTestDevices("fan");
                if (testDevices != null && testDevices.length > 0){
                    Log.d("Debug settings - using FAN test devices");
                    for (String id : testDevices) {
                        AdSettings.addTestDevice(id);
                    }
                }

            } else {
                throw new AdInitException("Expecting 1 params, got: " + args.length);
            }
        } catch (Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
            throw new AdInitException("Error initializing FacebookInterstitialProvider: ", t);
        }
    }

    @Override
    public void destroy() {
        try {
            if (interstitialAd != null) {
                Log.d("Destroying: " + interstitialAd.getClass().getSimpleName());
                interstitialAd.destroy();
            }
        } catch (Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void load(Context context) {
        try {
            Log.logMethodStart();

            long now = System.currentTimeMillis();
            Long last = lastRequestTime.get(fbPlacementId);
            // Within 15000 ms of the last request to this placement, for example 9000 ms later, no
            // new request is made. The earlier ad is offered again if it is loaded and not yet
            // shown, otherwise the call fails at once.
            if (last != null && now - last <= MIN_TIME_BETWEEN_REQUESTS) {
                // With no listener set, a throttled call does nothing at all.
                if (listener != null) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        Log.w("Frequent call, will display previous interstitial.");
                        listener.onLoaded(name());
                    } else {
                        Log.w("Preventing frequent load error, fast-failing.");
                        listener.onFailedToLoad(AdError.INVALID_REQUEST);
                    }
                }
            } else  {
                if (Log.isIsLoggingEnabled()) {
                    if(last != null)
                        Log.w("Last request: " + (now-last) + " ago");
                    else
                        Log.w("first request");
                }
                // Releases the previous InterstitialAd before the field is overwritten.
                destroy();
                interstitialAd = new InterstitialAd(context, fbPlacementId);
                interstitialAd.setAdListener(this);
                //always put the last request time, even if failure will occur later async.
                lastRequestTime.put(fbPlacementId, now);
                // Because the time is stored first, even a synchronous throw from loadAd counts
                // toward the throttle.
                interstitialAd.loadAd();
                AdEvents.getInstance().track(AdEventType.REQUEST,slotAdSourceId);
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
            // Any exception in load reaches the listener as UNKNOWN.
            tryNotifyExceptionOccurred();
        }
    }

    /**
     * Has its own try so an exception thrown by the listener does not escape load's catch block.
     */
    private void tryNotifyExceptionOccurred() {
        try {
            if (listener != null) {
                listener.onFailedToLoad(AdError.UNKNOWN);
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        try {
            Log.logMethodStart();
            // If no load has created an ad yet, the NullPointerException is caught and false is
            // returned.
            return interstitialAd.show();
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
            return false;
        }
    }

    /**
     * Sets a listener for this ad provider
     */
    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Identifier passed to onLoaded, both for real loads and for throttled calls that reuse the
     * previous ad.
     */
    public String name() {
        return "FacebookInterstitialProvider";
    }

    @Override
    public void onAdClicked(Ad ad) {
        try {
            AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);
            if (listener != null) {
                listener.onClicked();
            }
        } catch (Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        try {
            Log.logMethodStart();
            // Fill is tracked before the listener is told, so the event is recorded even if the
            // listener throws.
            AdEvents.getInstance().track(AdEventType.FILL,slotAdSourceId);
            Log.d("loaded");
            if (listener != null) {
                listener.onLoaded(name());
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        try {
            Log.logMethodStart();
            Log.d("failed with code: " + adError.getErrorMessage());
            if (listener != null) {
                // The SDK code is mapped through FacebookHelper; if that path throws,
                // INTERNAL_ERROR is sent from the catch.
                listener.onFailedToLoad(FacebookHelper.convertFacebookErrorToPiqError(adError.getErrorCode()));
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
            if (listener != null) {
                listener.onFailedToLoad(AdError.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        try {
            if (listener != null) {
                // Only forwarded; no ad event is tracked on dismissal.
                listener.onDismissed();
            }
        } catch (Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        try {
            // The impression is tracked when the SDK reports the display, not when
            // showInterstitial is called.
            AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
        } catch (Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

}
