/*
 * Wraps the Google Mobile Ads banner AdView so it fits the mediation BannerProvider contract, and
 * passes the SDK's load, click and close callbacks on to a mediation listener. init must run first
 * to store the slot source id and the ad unit id. load then builds a new AdView, registers this
 * object as its AdListener, sends the request and tracks REQUEST. The SDK callbacks track FILL and
 * CLICK and forward results to the listener given to setListener, while getView tracks IMPRESSION
 * and hands out the current AdView. Most entry points catch Throwable, so failures are logged
 * rather than thrown into the host app.
 */
package com.cyleno.providers.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyleno.AdsSettings;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

public class AdmobBannerProvider extends AdListener implements BannerProvider, Proguard.KeepMethods {

	private static final String TAG = AdmobBannerProvider.class.getSimpleName();
	private AdView adView;
	/**
	 * Mediation listener that every SDK callback reports to. It stays null until setListener is
	 * called, and destroy clears it, so any later callbacks reach no one.
	 */
	private com.cyleno.mediation.AdListener listener;
	private String adUnitId;
	/**
	 * Key passed to AdEvents with each tracked REQUEST, FILL, CLICK and IMPRESSION event for this
	 * slot.
	 */
	private String slotAdSourceId;

	@Override
	public void init(Object... params) throws AdInitException{
		// Exactly two params are accepted: [0] is the slot source id and [1] is the ad unit id. A
		// value that is not a String fails the cast below and is rethrown wrapped in
		// AdInitException.
		if (params.length != 2){
			throw new AdInitException("Expecting 2 param, got: " + params.length);
		}

		try {
			slotAdSourceId = (String) params[0];
			adUnitId = (String)params[1];
		} catch (Throwable e) {
			HandledExceptionLogger.getInstance().logException(e);
			throw new AdInitException("Error initializing AdmobBannerProvider: ", e);
		}
	}

	/**
	 * Each call destroys the previous AdView and builds a fresh one. Any failure is reported as
	 * INTERNAL_ERROR, and only if a listener is already set.
	 */
	@Override
	public void load(Context activity) {
		try {
			Log.logMethodStart();

			// Initiate a generic request to load it with an ad
			if (adView != null)
				adView.destroy();
			// A new view is built on every load, so the ad unit id from init must already be set.
			// The view is created on the Context passed in.
			adView = new AdView(activity);
			adView.setAdUnitId(adUnitId);
			adView.setAdSize(AdSize.SMART_BANNER);

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // Tag the request for child-directed treatment if the developer specifies it
            if (AdsSettings.isForKids() != null){
                // isForKids returns a nullable Boolean, and null means no choice was made. In that
                // case the tag is left off the request instead of being sent as false.
                adRequestBuilder.tagForChildDirectedTreatment(AdsSettings.isForKids());
            }

			// Test devices configured under the "admob" key. A null or empty array leaves the
			// request as a normal one.
			String[] testDevices = CyleNo.getProviderTestDevices("admob");
            if (testDevices != null && testDevices.length > 0){
                Log.d("Debug settings - using admob test devices");
                for (String d : testDevices)
                {
                    adRequestBuilder.addTestDevice(d);
                }
            }

			AdRequest adRequest = adRequestBuilder.build();

			// The listener is registered before loadAd, so the callbacks for this request reach
			// this object.
			adView.setAdListener(this);
			adView.loadAd(adRequest);
			// REQUEST is tracked only once loadAd has returned without throwing. An earlier
			// failure goes to the catch below and is never counted.
			AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
			if (listener != null)
				listener.onFailedToLoad(AdError.INTERNAL_ERROR);
		}
	}


	@Override
	public void setListener(com.cyleno.mediation.AdListener listener) {
		this.listener = listener;
	}


	@Override
	public void resume() {
		try {
			Log.logMethodStart();

			if (adView != null)
				adView.resume();

		} catch (Throwable e) {
			Log.e("error when trying to resume: ", e);
		}
	}

	@Override
	public void pause() {
		try {
			Log.logMethodStart();

			if (adView != null)
				adView.pause();

		} catch (Throwable e) {
			Log.e("crashed when trying to pause: ", e);
		}
	}


	@Override
	public void destroy() {
		try {
			Log.logMethodStart();

			if (adView != null){
				adView.destroy();
				// The listener is cleared only when a view exists. If load never ran, the listener
				// stays set.
				listener = null;
			}
		} catch (Throwable e) {
			Log.e("error when trying to destroy: ", e);
		}
	}


	@Override
	public MediatedAdView getView() {
		MediatedAdView r = null;

		try {
			Log.logMethodStart();
			// IMPRESSION is tracked on every getView call, whether or not the view has loaded an
			// ad.
			AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);

			// The wrapper reads the adView field at call time. After a later load, get() returns
			// the newer view and destroy() destroys that one.
			r = new MediatedAdView() {

				@Override
				public void destroy() {
					if (adView != null){
						adView.destroy();
					}
				}

				@Override
				public View get() {
					return adView;
				}
			};

		} catch (Throwable e) {
			HandledExceptionLogger.getInstance().logException(e);
		}

		return r;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		try {
			Log.logMethodStart();

			if (listener != null) {
				// The SDK's int code is mapped by AdmobHelper, and any code it does not know
				// becomes UNKNOWN.
				AdError e = AdmobHelper.convertAdmobErrorCodeToAdError(errorCode);
				listener.onFailedToLoad(e);
			}

		} catch (Throwable e) {
			HandledExceptionLogger.getInstance().logException(e);

			// This runs when the listener itself threw on the mapped error, so in that case the
			// listener can be called twice.
			if (listener != null)
				listener.onFailedToLoad(AdError.INTERNAL_ERROR);
		}
	}

	@Override
	public void onAdLoaded() {
		try {
			Log.logMethodStart();
			AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);

			if (listener != null) {
				// The provider identifies itself to the listener by this fixed name.
				listener.onLoaded("AdmobBannerProvider");
			}

		} catch (Throwable t) {
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	@Override
	public void onAdOpened() {
		try {
			Log.logMethodStart();
			// The ad opening is counted as a click, both in tracking and toward the listener.
			AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);

			if (listener != null){
				listener.onClicked();
			}

		} catch (Throwable t) {
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	@Override
	public void onAdClosed(){
		try {
			if (listener != null)
				listener.onDismissed();
		} catch (Throwable t) {
			HandledExceptionLogger.getInstance().logException(t);
		}
	}
}
