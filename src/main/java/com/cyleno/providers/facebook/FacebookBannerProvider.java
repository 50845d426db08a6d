/*
 * Adapts Audience Network banners to the mediation BannerProvider contract and acts as the SDK's
 * own ad listener. init reads the slot source id, a default placement id and optional
 * activity-name/placement-id pairs, and rebuilds the SDK test device list from CyleNo settings.
 * load picks a placement for the calling activity, replaces any previous AdView and starts a
 * request. The SDK callbacks clear the loading flag and forward results to the mediation listener,
 * and getView hands out the current AdView. Request, fill, click and impression events are tracked
 * under slotAdSourceId along the way.
 */
package com.cyleno.providers.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.cyleno.AdsSettings;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.DeviceDimensions;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookBannerProvider implements BannerProvider, AdListener, Proguard.KeepMethods {

    private static final String TAG = FacebookBannerProvider.class.getSimpleName();
    private AdView adView;
    /**
     * Set when load starts a request and cleared by onAdLoaded or notifyFailedToLoad; while it is
     * set, further load calls return without notifying anyone.
     */
    private AtomicBoolean isLoading = new AtomicBoolean();
    private com.cyleno.mediation.AdListener mediationListener;
    private String defaultFbPlacementId;
    private String slotAdSourceId;
    private String fbPlacementId;
    /**
     * Keys are activity simple class names, values are placement ids, filled from the init pairs.
     */
    private Map<String, String> slotByActivity = new HashMap<String, String>();
    @Override
    public void init(Object... args) throws AdInitException {
        try {
            int argc = args.length;

            // At least two arguments are needed, and any extras must come in pairs: 2 or 4
            // arguments pass, 3 or 5 are rejected.
            if (argc < 2 || (argc>2 && argc%2!=0)) {
                throw new AdInitException("Expecting slotAdSourceId, default slot id," +
                        " optionally followed by activity,fbPlacementId pairs. got: " + argc + " args.");
            }

            slotAdSourceId = (String) args[0];
            defaultFbPlacementId = (String) args[1];

            // If an activity name appears twice, the later pair overwrites the earlier one.
            for (int i = 2; i < argc; i+=2) {
                slotByActivity.put((String) args[i],(String) args[i+1]);
            }

            // remove test devices
            AdSettings.clearTestDevices();

            // The list is cleared first, so each init replaces the test devices on the static
            // AdSettings rather than adding to them.
            String[] testDevices = CyleNo.getProviderTestDevices("fan");
            if (testDevices != null && testDevices.length > 0){
                Log.d("Debug settings - using FAN test devices");
                for (String id : testDevices) {
                    AdSettings.addTestDevice(id);
                }
            }
        } catch (Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
            throw new AdInitException("Error initializing FacebookBanenrProvider: ", t);
        }
    }

    @Override
    public void load(Context context) {
        try {
            Log.logMethodStart();
            // getAndSet checks and claims the flag in one atomic step, so concurrent calls start
            // at most one request.
            if (isLoading.getAndSet(true)) {
                Log.d("already loading. aborting");
            } else {
                // The context must be an Activity; otherwise the ClassCastException is caught
                // below and reported as INTERNAL_ERROR, which also clears isLoading.
                Activity activity = (Activity) context;
                boolean isTablet = DeviceDimensions.isTablet(activity);
                String activityName = activity.getClass().getSimpleName();
                 // Lookup is by simple class name: if init got "MainActivity","p1", loads from
                 // MainActivity use p1 and every other activity uses the default.
                 fbPlacementId = slotByActivity.get(activityName);
                if (fbPlacementId == null) {
                    fbPlacementId = defaultFbPlacementId;
                    Log.d("can't find specific placement id for activity, using default placement id");
                }
                Log.d("activity: " + activityName + " fbPlacementId: " + fbPlacementId);
                // The previous view is destroyed before it is replaced, so only the newest AdView
                // stays alive.
                if (adView != null) {
                    adView.destroy();
                }
                // Tablets get the 90-high banner, other devices the 50-high one.
                adView = new AdView(activity, fbPlacementId, isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                // When AdsSettings has no value, the SDK's child-directed setting is left as it
                // was.
                if (AdsSettings.isForKids() != null) {
                    AdSettings.setIsChildDirected(AdsSettings.isForKids());
                }
                Log.d("Loading ad.");
                adView.setAdListener(this);
                adView.loadAd();
                AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
            notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }

    @Override
    public void setListener(com.cyleno.mediation.AdListener listener) {
        this.mediationListener = listener;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        try {
            if (adView != null) {
                // With the listener cleared, SDK callbacks that still arrive are not forwarded.
                adView.destroy();
                mediationListener = null;
            }
        } catch (Throwable t) {
            Log.e("could not destroy: ", t);
        }
    }

    @Override
    public MediatedAdView getView() {
        try {
            // An impression is tracked on every getView call, whether or not the view is ever
            // attached.
            AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
            return new MediatedAdView() {
                @Override
                public View get() {
                    // Reads the field at call time, so after a later load this returns the new
                    // AdView.
                    return adView;
                }

                @Override
                public void destroy() {
                    if (adView != null)
                        adView.destroy();
                }
            };
        } catch(Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
            return null;
        }
    }

    /**
     * isLoading is cleared before the listener is called, so a new load can start even if the
     * listener throws.
     */
    private void notifyFailedToLoad(AdError errorInfo) {
        try {
            isLoading.set(false);
            if (mediationListener != null) {
                mediationListener.onFailedToLoad(errorInfo);
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError error) {
        try {
            Log.logMethodStart();
            Log.w("reason: " + error.getErrorMessage() + " (" + error.getErrorCode() + ")");
            // If reading or mapping the SDK error throws, UNKNOWN is reported instead.
            notifyFailedToLoad(FacebookHelper.convertFacebookErrorToPiqError(error.getErrorCode()));
        } catch(Throwable e) {
            notifyFailedToLoad(AdError.UNKNOWN);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        try {
            Log.logMethodStart();
            // Clearing the flag before notifying lets the listener start another load from inside
            // onLoaded.
            isLoading.set(false);

            AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);

            if (mediationListener != null) {
                mediationListener.onLoaded("FacebookBannerProvider");
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        try {
            AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);
            if (mediationListener != null) {
                mediationListener.onClicked();
            }
        } catch (Throwable t) {
            HandledExceptionLogger.getInstance().logException(t);
        }
    }
}
