/*
 * Splits load calls among several providers by weighted random choice, sending each load to
 * exactly one provider. init takes the providers followed by their weights; load rolls a number
 * from 0 to 99 and lets AndroidUtil.getBucketNumber turn it and the weights into a provider index,
 * then hands the listener to that provider and loads it. The chosen provider stays in
 * currentProvider for subclasses.
 */
package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/*
  Displays ads from only one of the sources, in percents defined by user.
 */
public class AdTrafficSplitter implements AdProvider, Proguard.KeepMethods {
	private static final String TAG = AdTrafficSplitter.class.getSimpleName();

	private static Random rnd = new Random();

	protected ArrayList<AdProvider> providers;
	protected AdListener listener;
	/**
	 * Weights in the same order as providers; the two must have equal length, which load checks
	 * with a debug assertion.
	 */
	private int[] defaultRatio;
	protected AdProvider currentProvider;

	@Override
    public void init(Object... args) throws AdInitException {
        // Expects an even count: with args (A, B, '70', '30'), n is 2, A and B become providers
        // and 70 and 30 their weights.
        int n = args.length / 2;
        AdProvider[] providers = new AdProvider[n];
        for (int i=0; i<n; i++) {
            providers[i] = (AdProvider) args[i];
        }
        setProviders(providers);
        int[] ratios = new int[n];
		for (int i=n; i<args.length; i++) {
            ratios[i-n] = Integer.valueOf((String)args[i]);
        }
		setSplitRatio(ratios);
    }

	void setProviders(final AdProvider[] providers) {
		this.providers = new ArrayList<>(providers.length);
		for (AdProvider provider : providers) {
			this.providers.add(provider);
		}
	}

	public void setSplitRatio(final int[] split) {
		// Keeps the caller's array itself, so later changes to it affect load.
		this.defaultRatio = split;
	}


	@Override
	public void load(Context context) {
		Log.debugAssert(defaultRatio.length == providers.size());
		int random = rnd.nextInt(100);
		// The roll and the weights decide the index; the result must be a valid position in
		// providers.
		int providerIndex = AndroidUtil.getBucketNumber(context, random, defaultRatio);
		currentProvider = providers.get(providerIndex);
		// The listener is set before load so callbacks from this load reach it.
		currentProvider.setListener(listener);
		if (Log.isIsLoggingEnabled()) {
			Log.d("splitting between: " + providersToString() +
					" ratio: " + Arrays.toString(defaultRatio) + " got: " + random + " selected: " + currentProvider.getClass().getSimpleName());
		}
		currentProvider.load(context);
	}

	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
    public void destroy() {
		for (AdProvider provider : providers) {
			Log.d("destroying: " + provider.getClass().getSimpleName());
			provider.destroy();
		}
    }

	private String providersToString() {
		StringBuilder builder = new StringBuilder();
		for (AdProvider provider : providers) {
			builder.append(provider.getClass().getSimpleName());
			builder.append(", ");
		}
		// Removes the trailing ', ' left after the last name.
		builder.delete(builder.length()-2, builder.length());
		return builder.toString();
	}
}
