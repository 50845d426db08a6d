package com.cyleno.mediation;

/**
 * Callbacks of a provider's load and of its ad.
 */
public interface AdListener {

	/**
	 * Logic providers pass a child's name up unchanged, so it names the provider that filled.
	 */
	void onLoaded(String loadedProviderName);

	void onFailedToLoad(AdError error);

	void onClicked();

	void onDismissed();

}
