/*
 * Pairs an ad's Android View with a way to release it.
 */
package com.cyleno.mediation;

import android.view.View;

public interface MediatedAdView {

	public View get();

	public void destroy();

}
