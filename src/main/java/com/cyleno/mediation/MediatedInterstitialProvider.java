/*
 * Loads interstitials through the base class's loadInBackground. Showing and destroying go to
 * whichever underlying provider was chosen and stored in adProvider.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;

public class MediatedInterstitialProvider extends AbstractMediatedProvider implements InterstitialProvider, Proguard.KeepMethods {

	private static final String TAG = MediatedInterstitialProvider.class.getSimpleName();

	public MediatedInterstitialProvider(Context context, String slotId) {
		super(context, slotId);
	}

	@Override
	public void init(Object... params) throws AdInitException {
	}

	@Override
	public void load(Context context) {
		loadInBackground(context);
	}

	@Override
	public boolean showInterstitial(Context context) {
		Log.logMethodStart(slotId);
		final InterstitialProvider provider = (InterstitialProvider) adProvider;
		// Returns false, without showing, while a load is running or before any provider has been
		// chosen.
		if (isLoading.get() || provider == null) {
			return false;
		}
		return provider.showInterstitial(context);
	}

	@Override
	public void destroy() {
		if (adProvider !=null) {
			adProvider.destroy();
		}
	}
}
