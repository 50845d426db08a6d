/*
 * Puts a load, isReady and show API in front of a MediatedInterstitialProvider for one slot. The
 * instance listens to its provider: onLoaded sets an atomic loaded flag and onFailedToLoad clears
 * it. Every callback is passed on to an optional listener, and throwables are logged. show
 * proceeds only when the ad is loaded and posts the actual display to the main thread. The flag is
 * cleared once the provider has shown the ad, so another loadAd is needed before the next show.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyleno.AdsSettings;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class Interstitial implements AdListener {

	private static final String TAG = Interstitial.class.getSimpleName();
	private InterstitialProvider provider;
	private Context context;
	private AdListener listener;
	/**
	 * Written by provider callbacks and by the show runnable on the main thread; read by loadAd,
	 * isReady and show.
	 */
	private AtomicBoolean isLoaded = new AtomicBoolean(false);
	private Handler uiThreadHandler;

	public Interstitial(Context context, String slotId) {
		// A failure while building the provider or handler is only logged, so construction never
		// throws.
		try {
			this.context = context;
			this.provider = new MediatedInterstitialProvider(context, slotId);
			this.uiThreadHandler = new Handler(Looper.getMainLooper());
		}
		catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (!AdsSettings.isAdsEnabled()) {
			Log.i("Ads disabled. not loading interstitial");
			return;
		}
		provider.setListener(this);
		// An ad that is already loaded is not requested again, but the listener is still
		// registered again.
		if (!isLoaded.get()) {
			provider.load(context);
		}
	}

	public boolean isReady() {
		return isLoaded.get();
	}

	public void destroy() {
		provider.destroy();
	}

	public boolean show() {
		if (!isLoaded.get()) {
			return false;
		}
		/*
		we delegate to the ui thread, so showing the interstitial
		always happens on the ui thread.
		 */
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					provider.showInterstitial(context);
					isLoaded.set(false);
				}
				catch (Throwable t) {
					Log.e("error: ", t);
					HandledExceptionLogger.getInstance().logException(t);
				}
			}
		});
		// True means the display was queued, not that it succeeded. The provider's boolean result
		// is ignored, and the flag is cleared unless showInterstitial throws.
		return true;
	}


	@Override
	public void onLoaded(String loadedProviderName) {
		Log.logMethodStart(loadedProviderName);
		try {
			isLoaded.set(true);
			if (listener != null) {
				listener.onLoaded(loadedProviderName);
			}
		}
		catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	@Override
	public void onFailedToLoad(AdError error) {
		Log.logMethodStart(error.name());
		try {
			isLoaded.set(false);
			if (listener != null) {
				listener.onFailedToLoad(error);
			}
		}
		catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}
	@Override
	public void onClicked() {
		Log.logMethodStart();
		try {
			if (listener != null) {
				listener.onClicked();
			}
		}
		catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}
	@Override
	public void onDismissed() {
		Log.logMethodStart();
		try {
			if (listener != null) {
				listener.onDismissed();
			}
		}
		catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}



}
