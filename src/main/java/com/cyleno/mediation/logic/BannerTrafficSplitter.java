package com.cyleno.mediation.logic;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

/*
  Shows banners from only one of the sources, in percents defined by user.
 */
public class BannerTrafficSplitter extends AdTrafficSplitter implements BannerProvider, Proguard.KeepMethods {

    @Override
    public void pause() {
        // Pause, resume and destroy do nothing until a load has picked a provider.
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
    public void destroy() {
        if (currentProvider != null) {
            // Only the provider a load picked is destroyed.
            currentProvider.destroy();
        }
    }

    @Override
    public MediatedAdView getView() {
        // Null until a load has picked a provider.
        return currentProvider == null ? null : ((BannerProvider) currentProvider).getView();
    }
}
