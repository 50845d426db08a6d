/*
 * Wraps a Google Mobile Ads InterstitialAd so it fits the mediation InterstitialProvider contract.
 * init stores the slot source id and the ad unit id. load builds a new InterstitialAd on the
 * application context, registers this object as its listener, requests an ad and tracks REQUEST.
 * showInterstitial displays the ad only once the SDK reports it loaded. The SDK callbacks track
 * FILL, IMPRESSION (when opened) and CLICK (when the user leaves the app), and forward load
 * results, clicks and dismissal to the listener given to setListener.
 */
package com.cyleno.providers.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.InterstitialProvider;

public class AdmobInterstitialProvider extends AdListener implements InterstitialProvider, Proguard.KeepMethods {

	private InterstitialAd interstitial;
	private com.cyleno.mediation.AdListener listener;
	private String adUnitId;
	private String slotAdSourceId;

	@Override
	public void init(Object... params) throws AdInitException{

		// Two params are required, in the same order as the banner: the slot source id, then the
		// ad unit id.
		if (params.length != 2){
			throw new AdInitException("Expecting 1 argument, got: " + params.length);
		}

		try {
			slotAdSourceId = (String) params[0];
			adUnitId = (String)params[1];
		} catch (Throwable e) {
			HandledExceptionLogger.getInstance().logException(e);
			throw new AdInitException("Error initializing AdmobInterstitialProvider: ", e);
		}
	}


	@Override
	public void load(Context activity) {
		try {
			Log.logMethodStart();

			// Create interstitial.
			// Use the application context in the constructor
			Context c = activity.getApplicationContext();
			// Each load replaces the previous InterstitialAd with a fresh one built on the
			// application context, not the passed Activity.
			interstitial = new InterstitialAd(c);
			interstitial.setAdUnitId(adUnitId);
			// The listener is registered before loadAd, so this load's callbacks reach this
			// object.
			interstitial.setAdListener(this);

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Test devices are added only when the "admob" entry is non-null and non-empty.
            String[] testDevices = CyleNo.getProviderTestDevices("admob");
            if (testDevices != null && testDevices.length > 0){
                Log.d("Debug settings - using admob test devices");

                for (String d : testDevices)
                {
                    adRequestBuilder.addTestDevice(d);
                }
            }

            AdRequest adRequest = adRequestBuilder.build();

			interstitial.loadAd(adRequest);
			// REQUEST is tracked only after loadAd returns without throwing.
			AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
			// Any exception while building or requesting is reported as INTERNAL_ERROR, and only
			// if a listener is set.
			if (listener != null)
				listener.onFailedToLoad(AdError.INTERNAL_ERROR);
		}

	}


	@Override
	public boolean showInterstitial(Context context) {
		boolean r = false;

		// load must have run first so that interstitial is set. Until the SDK reports the ad
		// loaded, this returns false and shows nothing.
		if (interstitial.isLoaded()){
			r = true;
			interstitial.show();
		}

		return r;
	}


	@Override
	public void setListener(com.cyleno.mediation.AdListener listener) {
		this.listener = listener;
	}


	@Override
	public void destroy() {
	}


	@SuppressWarnings("unused")
	private static String convertErrorCodeToString(int errorCode){
		String r = "";

		switch (errorCode){
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				r = "INTERNAL_ERROR";
				break;

			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				r = "INVALID_REQUEST";
				break;

			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				r = "NETWORK_ERROR";
				break;

			case AdRequest.ERROR_CODE_NO_FILL:
				r = "NO_FILL";
				break;

			default:
				r = "UNKNOWN: " + errorCode;
		}

		return r;

	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		try {
			Log.logMethodStart();

			if (listener != null) {
				AdError e = AdmobHelper.convertAdmobErrorCodeToAdError(errorCode);
				listener.onFailedToLoad(e);
			}
		} catch (Throwable e) {
			HandledExceptionLogger.getInstance().logException(e);

			// This runs only when the listener threw on the mapped error, so the listener may
			// receive a second failure call.
			if (listener != null)
				listener.onFailedToLoad(AdError.INTERNAL_ERROR);
		}
	}

	@Override
	public void onAdLeftApplication() {
		try {
			// Leaving the application is what counts as a click for this interstitial.
			AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);

			if (listener != null) {
				listener.onClicked();
			}
		} catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	@Override
	public void onAdLoaded() {
		try {
			Log.logMethodStart();
			AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);

			if (listener != null) {
				listener.onLoaded("AdmobInterstitialProvider");
			}
		} catch (Throwable t) {
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	@Override
	public void onAdOpened() {
		try {
			Log.logMethodStart();
			// The impression is counted when the ad opens, not in showInterstitial.
			AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
		} catch (Throwable t){
			HandledExceptionLogger.getInstance().logException(t);
		}
	}


	@Override
	public void onAdClosed(){
		try {
			// Closing the interstitial is passed on as a dismissal. No event is tracked for it.
			if (listener != null)
				listener.onDismissed();
		} catch (Throwable t) {
			HandledExceptionLogger.getInstance().logException(t);
		}
	}
}
