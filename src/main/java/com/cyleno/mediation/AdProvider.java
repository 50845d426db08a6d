package com.cyleno.mediation;

import android.content.Context;

/**
 * A node of a slot's provider tree: a network adapter or a logic class over other providers. The
 * instructions parser creates it by class name and calls init with the instruction's arguments.
 */
public interface AdProvider {

	/**
	 * args come from the instruction: strings for network adapters, or AdProviders for logic
	 * classes such as AdWaterfall.
	 */
	void init(Object... args) throws AdInitException;

	void load(Context context);

	void setListener(AdListener listener);

	void destroy();

}
