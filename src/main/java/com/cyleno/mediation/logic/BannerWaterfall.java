/*
 * Adds the banner calls to AdWaterfall, aiming pause, resume and getView at currentProvider, the
 * child that loaded last; destroy is inherited and reaches every child.
 */
package com.cyleno.mediation.logic;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

/*
  A waterfall of banners: the banner that loaded is the one shown.
 */
public class BannerWaterfall extends AdWaterfall implements BannerProvider, Proguard.KeepMethods {

    @Override
    public void pause() {
        // Before any child has loaded, pause and resume do nothing and getView returns null.
        if (currentProvider != null) {
            ((BannerProvider) currentProvider).pause();
        }
    }

    @Override
    public void resume() {
        if (currentProvider != null) {
            ((BannerProvider) currentProvider).resume();
        }
    }

    @Override
    public MediatedAdView getView() {
        return currentProvider == null ? null : ((BannerProvider) currentProvider).getView();
    }
}
