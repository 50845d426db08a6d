package com.cyleno.mediation;

/**
 * An ad provider whose loaded ad is a view.
 */
public interface BannerProvider extends AdProvider {

	void pause();

	void resume();

	/**
	 * May be null before a load has succeeded.
	 */
	MediatedAdView getView();

}
