/*
 * Starts the SDK with an account id, puts a banner into a FrameLayout as the content view and
 * loads it, then loads an interstitial that shows itself from its own onLoaded callback. Each ad's
 * load callbacks go through a PrintingListener, which prints them and counts answers in
 * adsAnswered, so a driver outside the activity can poll that field until both ads have answered.
 */
package com.cyleno.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cyleno.CyleNo;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerView;
import com.cyleno.mediation.Interstitial;

/**
 * An app's activity with a banner, and an interstitial that it shows once ready.
 */
public class ExampleActivity extends Activity {

    /** How many of the two ads have answered, loaded or failed. */
    int adsAnswered;

    private Interstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyleNo.init(this, "example-account");

        BannerView banner = new BannerView(this, "example-banner");
        banner.setAdListener(new PrintingListener("banner"));
        FrameLayout layout = new FrameLayout(this);
        layout.addView(banner);
        setContentView(layout);
        banner.loadAd(this);

        interstitial = new Interstitial(this, "example-interstitial");
        // The anonymous subclass keeps the printing and counting of super.onLoaded and adds the
        // show; show() is only called when isReady() is true, through the short-circuit &&.
        interstitial.setListener(new PrintingListener("interstitial") {
            @Override
            public void onLoaded(String loadedProviderName) {
                super.onLoaded(loadedProviderName);
                if (interstitial.isReady() && interstitial.show()) {
                    System.out.println("interstitial shown");
                }
            }
        });
        interstitial.loadAd();
    }

    private class PrintingListener implements AdListener {
        private final String ad;

        PrintingListener(String ad) {
            this.ad = ad;
        }

        @Override
        public void onLoaded(String loadedProviderName) {
            // Both onLoaded and onFailedToLoad count, so one answer from each ad, of either kind,
            // takes adsAnswered to 2.
            adsAnswered++;
            System.out.println(ad + " loaded: " + loadedProviderName);
        }

        @Override
        public void onFailedToLoad(AdError error) {
            adsAnswered++;
            System.out.println(ad + " failed to load: " + error);
        }

        @Override
        public void onClicked() {
            System.out.println(ad + " clicked");
        }

        @Override
        public void onDismissed() {
            System.out.println(ad + " dismissed");
        }
    }
}
