/*
 * An ad provider that can also display a loaded interstitial.
 */
package com.cyleno.mediation;

import android.content.Context;

public interface InterstitialProvider extends AdProvider {

	boolean showInterstitial(Context context);

}
