/*
 * Banner provider for tests that reports either a fill or a no-fill to its listener synchronously
 * during load, chosen by its init argument, and hands out a blank View built with the context
 * saved by the last load.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.view.View;

import com.cyleno.common.android.Proguard;

/*
  A test banner provider.
 */
public class TestBannerProvider implements BannerProvider, Proguard.KeepMethods {
    private AdListener listener;
    /**
     * Defaults to failing; init changes it only when given exactly one argument, and only a
     * case-insensitive 'true' keeps it failing.
     */
    private boolean shouldFail = true;
    private Context context;

    @Override
    public void pause() {
        //do nothing
    }

    @Override
    public void resume() {
        //do nothing
    }

    @Override
    public void destroy() {
        //do nothing
    }

    @Override
    public MediatedAdView getView() {

        return new MediatedAdView() {
            @Override
            public View get() {
                // Uses the context saved by load, so it is null if getView is called before any
                // load.
                return new View(context);
            }

            @Override
            public void destroy() {
                //do nothing
            }
        };
    }

    @Override
    public void init(Object... args) throws AdInitException {
        if (args.length == 1) {
            shouldFail = Boolean.parseBoolean((String) args[0]);
        }
    }

    @Override
    public void load(Context context) {
        this.context = context;
        // Without a listener set beforehand, load reports nothing.
        if (listener != null) {
            if (shouldFail) {
                listener.onFailedToLoad(AdError.NO_FILL);
            } else {
                listener.onLoaded("TestBannerProvider");
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
