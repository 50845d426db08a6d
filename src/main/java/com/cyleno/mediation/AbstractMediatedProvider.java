/*
 * Runs the mediation of one ad slot. loadInBackground gets and keeps the slot's instructions on a
 * pool thread, parses them into a provider tree plus settings, then gives the tree this object as
 * its listener and loads it. The tree's answers come back through the AdListener methods here,
 * which clear isLoading, sample the outcome into analytics and pass each callback on to the
 * listener from setListener. Refresh rate, event-collection opt-outs and sampling rate are read
 * from the parser's memory on every load.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.Analytics;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Splitter;
import com.cyleno.common.android.SupportAsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mediation of one slot: its instructions are fetched and parsed off the main thread, and the
 * provider tree they return is loaded on it. The tree's callbacks are relayed to this provider's
 * listener.
 */
public abstract class AbstractMediatedProvider implements AdProvider, AdListener {

	/**
	 * Forced into refreshRateSeconds when the debug setting for frequent banner refresh is on,
	 * overriding the instructions' value.
	 */
	private static final int FREQUENT_REFRESH_RATE_SECONDS = 15;
	private static Random rnd = new Random();

	protected final Context context;
	protected final String slotId;
	protected volatile AdProvider adProvider;
	protected final AtomicBoolean isLoading = new AtomicBoolean(false);
	/**
	 * Written on the pool thread in applySettings; stays 0 until some instructions carry a refresh
	 * rate.
	 */
	protected volatile int refreshRateSeconds;

	private AdListener listener;
	/**
	 * Created on the first load and reused by later loads of this provider.
	 */
	private MediationInstructions mediationInstructions;
	/**
	 * Chance from 0 to 1 that an outcome is tracked; at its default of 0 nothing is tracked unless
	 * the debug switch turns sampling off.
	 */
	private volatile double analyticsSampling;

	public AbstractMediatedProvider(Context context, String slotId) {
		this.context = context;
		this.slotId = slotId;
	}

	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * isLoading stays true until the tree answers, or until getting or parsing the instructions
	 * fails.
	 */
	protected void loadInBackground(final Context loadContext) {
		isLoading.set(true);
		new SupportAsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					if (mediationInstructions == null) {
						mediationInstructions = new MediationInstructions(context, slotId);
					}
					MediationInstructionsParser parser = new MediationInstructionsParser();
					// The result is kept as Object; onPostExecute treats it as a tree only if it
					// is an AdProvider, and a caught error becomes the result instead.
					Object tree = parser.parseInstructions(mediationInstructions.getMediationInstructions());
					applySettings(parser.getMemory());
					return tree;
				} catch (MediationInstructionsSyntaxException e) {
					Log.e("Bad mediation instructions for slot " + slotId + ", clearing them: ", e);
					mediationInstructions.clearLocalCache();
					// Returning the exception rather than throwing it lets onPostExecute report
					// the failure to the listener.
					return e;
				} catch (Throwable t) {
					Log.e("Can't get mediation instructions for slot " + slotId + ": ", t);
					return t;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof AdProvider) {
					adProvider = (AdProvider) result;
					adProvider.setListener(AbstractMediatedProvider.this);
					adProvider.load(loadContext);
				} else {
					// Anything that is not a provider fails the load: an IOException maps to
					// NETWORK_ERROR, everything else, parse errors included, to INTERNAL_ERROR.
					// Going through onFailedToLoad also clears isLoading and tracks the outcome.
					onFailedToLoad(result instanceof IOException ? AdError.NETWORK_ERROR : AdError.INTERNAL_ERROR);
				}
			}
		}.executeOnThreadPool();
	}

	private void applySettings(Map<String, Object> memory) {
		Object refreshRate = memory.get(Consts.INSTRUCTION_NAME_REFRESH_RATE);
		if (refreshRate != null) {
			// Integer.parseInt throws on a non-numeric value; that throw lands in doInBackground's
			// catch and fails the load even though the tree itself was parsed.
			refreshRateSeconds = Integer.parseInt(refreshRate.toString());
		}
		if (DebugSettings.isBannerFrequentRefresh()) {
			refreshRateSeconds = FREQUENT_REFRESH_RATE_SECONDS;
		}

		Object disabledIds = memory.get(Consts.INSTRUCTION_NAME_TURN_OFF_EVENT_COLLECTION);
		if (disabledIds != null) {
			List<String> ids = Splitter.on(",").trimResults().omitEmptyString().split(disabledIds.toString());
			// All ids from the comma-separated value go to AdEvents in one call.
			AdEvents.getInstance().disableCollection(ids.toArray(new String[ids.size()]));
		}

		Object sampling = memory.get(Consts.INSTRUCTION_NAME_ANALYTICS_SAMPLING);
		if (sampling != null) {
			analyticsSampling = Double.parseDouble(sampling.toString());
		}
	}

	private void trackOutcome(String outcome) {
		try {
			// With analyticsSampling at 0.1, about one outcome in ten is tracked; the debug
			// setting tracks every one.
			if (DebugSettings.isDisableAnalyticsSampling() || rnd.nextDouble() < analyticsSampling) {
				Analytics.getInstance().trackEvent("mediation", slotId + ": " + outcome);
			}
		} catch (Throwable t) {
			Log.e("error: ", t);
		}
	}

	// AdListener: the provider tree's callbacks
	@Override
	public void onLoaded(String loadedProviderName) {
		// isLoading is cleared before tracking and relaying, so it is already false when the
		// listener runs.
		isLoading.set(false);
		trackOutcome("loaded " + loadedProviderName);
		if (listener != null) {
			listener.onLoaded(loadedProviderName);
		}
	}

	@Override
	public void onFailedToLoad(AdError error) {
		isLoading.set(false);
		trackOutcome("failed " + error);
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
