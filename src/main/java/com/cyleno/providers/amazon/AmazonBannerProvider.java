/*
 * Wraps an Amazon AdLayout banner so it fits the mediation BannerProvider contract. init stores
 * the slot source id and the Amazon app key. load registers the key with AdRegistration, destroys
 * any earlier AdLayout and creates a new one that is full width and as tall as the device's
 * minimum banner height. It then attaches an anonymous DefaultAdListener and requests an ad, with
 * geolocation only if the app holds the fine location permission. That listener tracks FILL and
 * CLICK and forwards results to the mediation listener, while getView tracks IMPRESSION and
 * exposes the current layout.
 */
package com.cyleno.providers.amazon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.DeviceDimensions;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

@SuppressWarnings("MagicNumber")
public class AmazonBannerProvider implements BannerProvider, Proguard.KeepMethods {

	private AdLayout adView;
	/**
	 * Load timeout in milliseconds, passed to AdLayout.setTimeout.
	 */
	private static final int DEFAULT_TIMEOUT = 10000; // 10 seconds
	private AdListener listener;
	private String amazonAppKey;
	private String slotAdSourceId;

	@Override
	public void init(Object... params) throws AdInitException {
		try {
			// The params must be [0] slot source id and [1] app key. The length is not checked, so
			// fewer than two throws an index exception, which is wrapped in AdInitException, and
			// any extra params are ignored.
			slotAdSourceId = (String)params[0];
			amazonAppKey = (String)params[1];
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
			throw new AdInitException("Error initializing FacebookBanenrProvider: ", e);
		}
	}

	@Override
	public void load(Context act) {
		try {
			Log.logMethodStart();
			// The Context must be an Activity. Any other type throws here, and the catch below
			// reports the failure as UNKNOWN.
			Activity activity = (Activity)act;
			// The app key is set again on every load, before any ad objects are created.
			AdRegistration.setAppKey(amazonAppKey);

			String[] testDevices = CyleNo.getProviderTestDevices("amazon");
			// Any non-null array, even an empty one, turns on SDK logging. The device ids
			// themselves are not used for Amazon.
			if (testDevices != null){
				Log.d("Debug settings - using AMAZON test devices");
				AdRegistration.enableLogging(true);
			}

			// The previous layout is released before the field is overwritten. The listener is
			// left in place.
			destroy();
			adView = new AdLayout(activity);

			// Create layout params defining the necessary width and height
			int bannerMinHeight = DeviceDimensions.getMinBannerHeight(activity);
			// Width matches the parent, and height is the device-specific minimum banner height,
			// so the layout fits whatever LinearLayout hosts it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerMinHeight);

			// Apply the layout parameters for the ad
			adView.setLayoutParams(params);

			// Optionally set the timeout interval in milliseconds.
			adView.setTimeout(DEFAULT_TIMEOUT);

			// Optional, set a listener for the ad load callbacks
			adView.setListener(new DefaultAdListener() {
				@Override
				public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
					Log.logMethodStart();
					// FILL is tracked even when no mediation listener is set.
					AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);
					Log.d("loaded");

					if (listener != null) {
						try {
							listener.onLoaded("AmazonBannerProvider");
						} catch (Throwable e) {
							Log.e("error: ", e);
							HandledExceptionLogger.getInstance().logException(e);
						}
					}
				}

				@Override
				public void onAdFailedToLoad(final Ad ad, final AdError error) {
					try {
						Log.logMethodStart();
						// The Amazon error's message is logged. The code is mapped on the next
						// lines.
						Log.d("failed with code: " + error.getMessage());

						if (listener != null) {
							// AmazonHelper maps the error code, and unrecognised codes become
							// UNKNOWN.
							listener.onFailedToLoad(AmazonHelper.convertAmazonErrorToPiqError(error));
						}
					} catch (Throwable e) {
						Log.e("error: ", e);
						HandledExceptionLogger.getInstance().logException(e);
					}
				}

				@Override
				public void onAdExpanded(Ad ad){
					try {

						// An expanded banner is counted as a click.
						AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);
						if (listener != null){
							listener.onClicked();
						}

					} catch (Throwable e) {
						Log.e("error: ", e);
						HandledExceptionLogger.getInstance().logException(e);
					}
				}

				@Override
				public void onAdDismissed(final Ad ad) {
					try {
						if (listener != null){
							listener.onDismissed();
						}
					} catch (Throwable e) {
						Log.e("error: ", e);
						HandledExceptionLogger.getInstance().logException(e);
					}
				}

			});

			// Send an ad request, with geolocation enabled if the app
			// holds the fine location permission
			if (AndroidUtil.hasPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)){
				// Geolocation targeting is requested only when the permission check passes.
				// Otherwise the ad loads with default options.
				AdTargetingOptions adOptions = new AdTargetingOptions();
				adOptions.enableGeoLocation(true);
				adView.loadAd(adOptions);
			} else{

                adView.loadAd();
            }
			// REQUEST is tracked only after loadAd returns without throwing.
			AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
			// Failures inside load are reported as UNKNOWN, unlike the Admob providers, which use
			// INTERNAL_ERROR.
			if (listener != null)
                listener.onFailedToLoad(com.cyleno.mediation.AdError.UNKNOWN);

        }
	}

	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * This network needs no pause or resume handling, so both methods are empty.
	 */
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		try
		{
			Log.logMethodStart();
			// The adView field keeps its reference after destroy, and the listener stays set.
			if (adView != null)
			{
                adView.destroy();
            }
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
		}
	}

	@Override
	public MediatedAdView getView() {

		MediatedAdView r = null;
		try
		{
			Log.logMethodStart();
			// IMPRESSION is tracked on every getView call, whether or not an ad has loaded.
			AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
			// The wrapper reads adView when called, so after a later load it returns and destroys
			// the newer layout.
			r = new MediatedAdView() {

				@Override
				public void destroy() {
					if (adView != null)
					{
                        adView.destroy();
                    }
				}

				@Override
				public View get() {
					return adView;
				}
			};
		} catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}

		return r;
	}

}
