package com.cyleno.mediation;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyleno.CyleNo;
import com.cyleno.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    @Rule
    public TemporaryFolder serverData = new TemporaryFolder();

    @Test
    public void bannerAndInterstitialLoadTheProvidersTheirSlotsName() throws Exception {
        TestHost.writeFile(serverData.getRoot(), "mi/banner-slot", "#/mi/\n"
                + "let first = new TestBannerProvider(true)\n"
                + "let admob = new AdmobBannerProvider(banner-admob, unit-1)\n"
                + "return new BannerWaterfall($first, $admob)\n"
                + "#/end\n");
        TestHost.writeFile(serverData.getRoot(), "mi/interstitial-slot", "#/mi/\n"
                + "return new FacebookInterstitialProvider(interstitial-fb, placement-1)\n"
                + "#/end\n");
        AdServer server = TestHost.startAdServer(serverData.getRoot());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestHost.playDevice(activity);
            CyleNo.init(activity, "account-1");

            final List<String> loaded = new ArrayList<>();
            BannerView bannerView = new BannerView(activity, "banner-slot");
            bannerView.setAdListener(new RecordingListener(loaded));
            bannerView.loadAd(activity);

            Interstitial interstitial = new Interstitial(activity, "interstitial-slot");
            interstitial.setListener(new RecordingListener(loaded));
            interstitial.loadAd();

            runUntil(() -> loaded.size() == 2 && interstitial.isReady());
            assertTrue(loaded.contains("AdmobBannerProvider"));
            assertTrue(loaded.contains("FacebookInterstitialProvider"));
            assertEquals(1, bannerView.getChildCount());
            assertTrue(interstitial.show());
            runUntil(() -> !interstitial.isReady());
        } finally {
            server.stop();
        }
    }

    static class RecordingListener implements AdListener {
        final List<String> events;

        RecordingListener(List<String> events) {
            this.events = events;
        }

        @Override
        public void onLoaded(String loadedProviderName) {
            events.add(loadedProviderName);
        }

        @Override
        public void onFailedToLoad(AdError error) {
            events.add("failed " + error);
        }

        @Override
        public void onClicked() {
            events.add("clicked");
        }

        @Override
        public void onDismissed() {
            events.add("dismissed");
        }
    }
}
