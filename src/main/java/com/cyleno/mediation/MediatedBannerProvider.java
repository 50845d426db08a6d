/*
 * Loads banners in the background through the base class and adds periodic refresh. A
 * java.util.Timer reloads the banner on the UI thread every refreshRateSeconds; a rate of zero or
 * less turns refresh off. The timer starts when the view is fetched or on resume, and stops on
 * pause and destroy. pause, resume and destroy are also passed to the underlying banner provider
 * currently held in adProvider, if there is one.
 */
package com.cyleno.mediation;

import android.app.Activity;
import android.content.Context;

import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;

import java.util.Timer;
import java.util.TimerTask;

public class MediatedBannerProvider extends AbstractMediatedProvider implements BannerProvider, Proguard.KeepMethods {

	private Timer timer;

	public MediatedBannerProvider(Context context, String slotId) {
		super(context, slotId);
	}

	@Override
	public void init(Object... params) throws AdInitException {
	}

	@Override
	public void load(Context context) {
		Log.logMethodStart();
		Log.debugAssert(context instanceof Activity, "Loading banner should be done from activity context");

		loadInBackground(context);

	}

	@Override
	public void pause() {
		Log.logMethodStart();
		BannerProvider provider = (BannerProvider) adProvider;
		if (provider != null) {
			provider.pause();
		}
		cancelBannerRefreshTimer();
	}

	@Override
	public void resume() {
		Log.logMethodStart();
		BannerProvider provider = (BannerProvider) adProvider;
		if (provider != null) {
			provider.resume();
		}
		scheduleBannerRefreshTimer();
	}

	@Override
	public void destroy() {
		Log.logMethodStart();
		BannerProvider provider = (BannerProvider) adProvider;
		if (provider != null) {
			provider.destroy();
		}
		cancelBannerRefreshTimer();
	}

	@Override
	public MediatedAdView getView() {
		// Each successful load in BannerView fetches the view here, which starts the refresh cycle
		// if it is not already running; a running timer is left untouched.
		scheduleBannerRefreshTimer();
		final BannerProvider provider = (BannerProvider) adProvider;
		return provider != null ? provider.getView() : null;
	}

	private void scheduleBannerRefreshTimer() {
		Log.logMethodStart();
		// The null check keeps a single timer. For example, refreshRateSeconds of 30 gives a first
		// reload after 30000 ms and then one every 30000 ms.
		if (timer == null && refreshRateSeconds > 0) {
			Log.d("Scheduling banner refresh in: " + refreshRateSeconds);

			// Timer tasks run on the timer's own background thread, which is why refreshBanner
			// hops to the UI thread.
			timer = new Timer("BannerRefresh");
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					refreshBanner();
				}
			}, refreshRateSeconds * 1000, refreshRateSeconds * 1000);
		}
	}

	private void refreshBanner() {
		Log.logMethodStart();
		// Banners are expected to be loaded from an Activity context (see the assert in load), so
		// the stored context is cast back here.
		final Activity activity = (Activity) context;
		if (isValidActivity(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adProvider != null) {
						Log.d("Refreshing banner");
						// Runs loadInBackground again. When it completes, getView is called and
						// leaves the running timer in place.
						load(activity);
					}
					else {
						Log.d("No provider, not refreshing banner.");
					}
				}
			});
		}
		else {
			Log.d("Activity null or finishing, not refreshing ad");
		}
	}

	private void cancelBannerRefreshTimer() {
		Log.logMethodStart();
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot be reused, so the field is cleared to let
			// scheduleBannerRefreshTimer create a new one.
			timer = null;
		}
	}

	private boolean isValidActivity(Activity activity) {
		boolean isValid = true;
		// if activity is null or finishing, don't refresh the ad.
		if (activity == null || AndroidUtil.isActivityFinishingOrDestroyed(activity)) {
			Log.d("Activity is null or finishing.");
			isValid = false;
		}
		return isValid;
	}

}
