/*
 * Adds the banner calls to the fill limit by forwarding pause, resume, destroy and getView to the
 * wrapped provider, cast to BannerProvider.
 */
package com.cyleno.mediation.logic;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

/*
  Limits the fill of a banner to a certain percent.
 */
public class BannerMaxFill extends AdMaxFill implements BannerProvider, Proguard.KeepMethods {

    @Override
    public void pause() {
        // The cast requires the wrapped provider to be a banner; any other provider throws
        // ClassCastException.
        BannerProvider bannerProvider = (BannerProvider) provider;
        bannerProvider.pause();
    }

    @Override
    public void resume() {
        BannerProvider bannerProvider = (BannerProvider) provider;
        bannerProvider.resume();
    }

    @Override
    public void destroy() {
        provider.destroy();
    }

    @Override
    public MediatedAdView getView() {
        BannerProvider bannerProvider = (BannerProvider) provider;
        return bannerProvider.getView();
    }
}
