/*
 * Banner form of the percentage wrapper: the roll and provider choice on load come from the
 * parent, while pause, resume and destroy reach every wrapped provider and getView returns the
 * view of the provider picked by the last serving load.
 */
package com.cyleno.mediation.logic;

import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdProvider;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediatedAdView;

/*
  Shows a banner at a certain percent of cases.
 */
public class BannerDisplayPercent extends AdDisplayPercent implements BannerProvider, Proguard.KeepMethods {
    private final static String TAG = BannerDisplayPercent.class.getSimpleName();

    @Override
    public void pause() {
        try {
            // Each provider is cast to BannerProvider; an exception from any provider, including a
            // failed cast, is logged and reported, and providers after it in the list are skipped.
            for (AdProvider provider : providers) {
                BannerProvider bannerProvider = (BannerProvider) provider;
                bannerProvider.pause();
            }
        } catch (Throwable t) {
            Log.e("error: ", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void resume() {
        try {
            for (AdProvider provider : providers) {
                BannerProvider bannerProvider = (BannerProvider) provider;
                bannerProvider.resume();
            }
        } catch (Throwable t) {
            Log.e("error: ", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void destroy() {
        try {
            for (AdProvider provider : providers) {
                provider.destroy();
            }
        } catch (Throwable t) {
            Log.e("error: ", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public MediatedAdView getView() {
        // Null until a load has picked a provider; a later load whose roll serves nothing leaves
        // the earlier pick in place, so its view is still returned.
        if (currentProvider == null) {
            return null;
        }
        BannerProvider bannerProvider = (BannerProvider) currentProvider;
        return bannerProvider.getView();
    }
}
