/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which no registry serves: a plain view in
 * place of the banner; a tap on it expands the ad, as a tap on a banner does.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;

public class AdLayout extends View implements Ad {

    private DefaultAdListener listener;

    public AdLayout(Activity activity) {
        super(activity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdExpanded(AdLayout.this);
                }
            }
        });
    }

    /**
     * Ignored in this stub, while Amazon's applies the timeout to the load.
     */
    public void setTimeout(int timeoutMillis) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        return loadAd(null);
    }

    public boolean loadAd(AdTargetingOptions options) {
        StandInAd.answer(this, listener, options);
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
