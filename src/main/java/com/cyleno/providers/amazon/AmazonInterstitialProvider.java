/*
 * Wraps an Amazon InterstitialAd so it fits the mediation InterstitialProvider contract. init
 * takes exactly two params and stores the slot source id and the app key. On SDK levels above
 * ICE_CREAM_SANDWICH_MR1, load registers the key, creates a new interstitial with a 20-second
 * timeout, attaches a DefaultAdListener and requests an ad. On older levels it reports UNKNOWN
 * right away and sends no request. showInterstitial asks the SDK to show the ad and tracks
 * IMPRESSION only if showAd returns true, while the listener tracks FILL and CLICK and forwards
 * load, click and dismiss events.
 */
package com.cyleno.providers.amazon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;

@SuppressWarnings("MagicNumber")
public class AmazonInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {
	/**
	 * Interstitial load timeout in milliseconds, twice the banner's.
	 */
	private static final int INTERSTITIAL_TIMEOUT = 20000; // 20 seconds
	private InterstitialAd interstitial;
	private AdListener listener;
	@SuppressWarnings("PMD.LoggerIsNotStaticFinal")
    protected static final String TAG = AmazonInterstitialProvider.class.getSimpleName();
	private String amazonAppKey;
	private String slotAdSourceId;

	@Override
	public void init(Object... params) throws AdInitException {
		// Exactly two params are required: [0] slot source id, [1] app key.
		if (params.length != 2){
			throw new AdInitException("Expecting 1 param, got: " + params.length);
		}

		try {
			slotAdSourceId = (String)params[0];
			amazonAppKey = (String)params[1];
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
			throw new AdInitException("Error initializing FacebookBanenrProvider: ", e);
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void load(Context act) {
		try {
			Log.logMethodStart();
			// On API level 15 and below, no request is made and the listener is told UNKNOWN at
			// once. In that case interstitial stays unset.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (listener != null) {
                    listener.onFailedToLoad(AdError.UNKNOWN);
                }
			} else {
				// The Context must be an Activity. Otherwise the cast throws and the outer catch
				// reports UNKNOWN.
				Activity activity = (Activity) act;
				AdRegistration.setAppKey(amazonAppKey);

				String[] testDevices = CyleNo.getProviderTestDevices("amazon");
				// Any non-null array, even an empty one, turns on Amazon SDK logging. The device
				// ids are not used.
				if (testDevices != null) {
					Log.d("Debug settings - using AMAZON test devices");
					AdRegistration.enableLogging(true);
				}

				// Create an interstitial ad view
				interstitial = new InterstitialAd(activity);

				// Set the timeout for the interstitial
				interstitial.setTimeout(INTERSTITIAL_TIMEOUT);

				// Optional, set a listener for the ad load callbacks
				interstitial.setListener(new DefaultAdListener() {

					@Override
					public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
						try {
							Log.logMethodStart();
							// FILL is tracked before the listener check, so it is counted even
							// without a listener.
							AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);
							Log.d("loaded");

							if (listener != null) {
								listener.onLoaded("AmazonInterstitialProvider");
							}
						} catch (Throwable e) {
							Log.e("error: ", e);
							HandledExceptionLogger.getInstance()
									.logException(e);
						}
					}

					@Override
					public void onAdFailedToLoad(final Ad ad, final com.amazon.device.ads.AdError error) {
						try {
							Log.logMethodStart();
							// The error message is logged here, and AmazonHelper maps the code
							// below.
							Log.d("failed with code: " + error.getMessage());

							if (listener != null) {
								listener.onFailedToLoad(AmazonHelper.convertAmazonErrorToPiqError(error));
							}
						} catch (Throwable e) {
							Log.e("error: ", e);
							HandledExceptionLogger.getInstance()
									.logException(e);
						}
					}

					@Override
					public void onAdExpanded(Ad ad) {
						try {
							// An expanded interstitial is counted as a click.
							AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);

							if (listener != null) {
								listener.onClicked();
							}
						} catch (Throwable e) {
							Log.e("error: ", e);
							HandledExceptionLogger.getInstance()
									.logException(e);
						}
					}

					@Override
					public void onAdDismissed(Ad ad) {
						try {
							if (listener != null) {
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
				if (AndroidUtil.hasPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
					// Geolocation targeting is used only if the app holds the fine location
					// permission.
					AdTargetingOptions adOptions = new AdTargetingOptions();
					adOptions.enableGeoLocation(true);
					interstitial.loadAd(adOptions);
				} else {
					interstitial.loadAd();
				}

				// REQUEST is tracked only after loadAd returns without throwing.
				AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
			}
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
			// This inner try keeps an exception thrown by the listener's own failure callback from
			// escaping load.
			try {
				if (listener != null)
					listener.onFailedToLoad(AdError.UNKNOWN);
			} catch (Throwable t){
				Log.e("error: ", t);
				HandledExceptionLogger.getInstance().logException(t);
			}
		}
	}

	@Override
	public boolean showInterstitial(Context context) {
		boolean r = false;
		// interstitial must have been created by a load on a supported API level. Any exception
		// here is logged and the method returns false.
		try {
			Log.logMethodStart();

			// Show the ad.
			r = interstitial.showAd();
			// IMPRESSION is tracked only when showAd reports the ad was shown, so a refused show
			// counts nothing.
			if (r) {
                AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
            }
		} catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}

		return r;
	}

	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

}
