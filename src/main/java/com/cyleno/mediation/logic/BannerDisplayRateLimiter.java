/*
 * Banner rate limiter: a load passes through only when enough time has gone by since the last
 * successful load, and that time is recorded when the inner provider reports it has loaded.
 */
package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

/**
 * Sets a minimal time that has to pass between every pair of successive banner loads.
 */
public class BannerDisplayRateLimiter extends AdDisplayRateLimiter implements BannerProvider, Proguard.KeepMethods {
    @Override
    public void load(Context context) {
        // The context must be stored before isUnderLimit, which opens SharedPreferences through
        // it.
        setContext(context);
        if (isUnderLimit()) {
            super.load(context);
        } else {
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
        }
    }

    @Override
    public void onLoaded(final String loadedProviderName) {
        // Recorded on a successful load, not on a failure, so no-fills do not start the waiting
        // period.
        saveLastShowTime();
        super.onLoaded(loadedProviderName);
    }

    @Override
    public void pause() {
        // The inner provider must be a BannerProvider, or this cast throws.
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
