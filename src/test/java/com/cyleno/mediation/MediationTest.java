/*
 * Checks, under Robolectric, that ad objects built by the app fetch their slot's mediation
 * instructions and report the provider those instructions pick. Each test serves instruction text
 * through TestHost.serve, creates a BannerView or Interstitial, and hooks a RecordingListener that
 * appends one string per callback to the shared events list. It then polls with runUntil until the
 * expected entries appear. setUp serves two slots, prepares the activity and device and calls
 * CyleNo.init, so every test starts with the library initialised. Further cases cover refresh of
 * an inflated banner, the AdsSettings switches, instructions that fail to parse, and the per-slot
 * analytics settings.
 */
package com.cyleno.mediation;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import com.cyleno.AdsSettings;
import com.cyleno.CyleNo;
import com.cyleno.TestHost;
import com.cyleno.adevents.AdEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Banners and interstitials made after CyleNo.init, loading what their slots' instructions name
 * from the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private Activity activity;
    /**
     * JUnit builds a new instance for each test method, so each test gets its own list. Tests read
     * its size as the number of callbacks received, and its entries as provider names or "failed
     * <code>" strings.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A two-entry waterfall. The first test expects the banner's single recorded load to name
        // AdmobBannerProvider, so the TestBannerProvider(true) entry listed first must not be what
        // fills this slot.
        TestHost.serve("mi/banner-slot", "#/mi/\n"
                + "let first = new TestBannerProvider(true)\n"
                + "let admob = new AdmobBannerProvider(banner-admob, unit-1)\n"
                + "return new BannerWaterfall($first, $admob)\n"
                + "#/end\n");
        // A single Facebook provider with no waterfall, so the interstitial's one callback comes
        // from it.
        TestHost.serve("mi/interstitial-slot", "#/mi/\n"
                + "return new FacebookInterstitialProvider(interstitial-fb, placement-1)\n"
                + "#/end\n");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.playDevice(activity);
        // Initialisation comes after the served content and the device are set up, and every ad
        // object in the tests is created after this call.
        CyleNo.init(activity, "account-1");
    }

    @Test
    public void bannerAndInterstitialLoadTheProvidersTheirSlotsName() throws Exception {
        BannerView bannerView = new BannerView(activity, "banner-slot");
        bannerView.setAdListener(new TestHost.RecordingListener(events));
        bannerView.loadAd(activity);

        Interstitial interstitial = new Interstitial(activity, "interstitial-slot");
        interstitial.setListener(new TestHost.RecordingListener(events));
        interstitial.loadAd();

        // The banner and the interstitial load at the same time, so their callbacks may arrive in
        // either order. The wait needs both callbacks (size 2) plus a ready interstitial, and the
        // checks below use contains rather than positions.
        runUntil(() -> events.size() == 2 && interstitial.isReady());
        assertTrue(events.contains("AdmobBannerProvider"));
        assertTrue(events.contains("FacebookInterstitialProvider"));
        // After a successful load, the banner view holds one child.
        assertEquals(1, bannerView.getChildCount());
        // show returns true for a ready interstitial and readiness then drops, so one load yields
        // one showing.
        assertTrue(interstitial.show());
        runUntil(() -> !interstitial.isReady());
    }

    @Test
    public void bannerInflatedWithItsSlotIdLoadsAndRefreshesAtTheInstructionsRate() throws Exception {
        // Served inside the test, after setUp, for the slot id the inflated layout carries. The
        // rate of 1 second lets a refresh happen within the wait.
        TestHost.serve("mi/refresh-slot", "#/mi/\n"
                + "let bannerRefreshRateSeconds = 1\n"
                + "return new TestBannerProvider(false)\n"
                + "#/end\n");
        // No loadAd call follows. The two callbacks the test waits for come from the view as
        // inflated, the second being a load repeated at the 1-second rate.
        BannerView bannerView = (BannerView) LayoutInflater.from(activity).inflate(TestHost.compiledLayout("banner"), null);
        bannerView.setAdListener(new TestHost.RecordingListener(events));

        assertEquals("refresh-slot", bannerView.getSlotId());
        runUntil(() -> events.size() == 2);
        assertEquals("TestBannerProvider", events.get(1));
        bannerView.destroy();
    }

    @Test
    public void adsSettingsStopLoadsAndTagRequestsForKids() throws Exception {
        // With ads switched off, loadAd must give no callback at all, neither a load nor a
        // failure. The test waits a fixed 500 ms of wall-clock time (end = now + 500) and then
        // expects events still empty.
        AdsSettings.setShowAds(false);
        Interstitial interstitial = new Interstitial(activity, "interstitial-slot");
        interstitial.setListener(new TestHost.RecordingListener(events));
        interstitial.loadAd();
        long end = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > end);
        assertTrue(events.isEmpty());

        AdsSettings.setShowAds(true);
        // showAds is switched back on so the banner can load at all. isForKids must then reach the
        // Admob request, shown as childDirected=true under the log tag checked after the load.
        AdsSettings.setIsForKids(true);
        BannerView bannerView = new BannerView(activity, "banner-slot");
        bannerView.setAdListener(new TestHost.RecordingListener(events));
        bannerView.loadAd(activity);
        runUntil(() -> events.contains("AdmobBannerProvider"));
        assertTrue(TestHost.hasLogged("GoogleMobileAdsStandIn", "childDirected=true"));
    }

    @Test
    public void instructionsThatDoNotParseFailTheLoadAndLeaveNoCache() throws Exception {
        // NoSuchProvider names no provider the instructions know, so parsing fails.
        TestHost.serve("mi/bad-slot", "#/mi/\nreturn new NoSuchProvider()\n#/end\n");
        Interstitial interstitial = new Interstitial(activity, "bad-slot");
        interstitial.setListener(new TestHost.RecordingListener(events));
        interstitial.loadAd();

        runUntil(() -> !events.isEmpty());
        // The first callback is a failure with INTERNAL_ERROR.
        assertEquals("failed INTERNAL_ERROR", events.get(0));
        File cacheFolder = new File(activity.getCacheDir(), "piq/mediation_instructions");
        // File.list gives null when the folder does not exist, so this check also requires the
        // cache folder to be present, only empty.
        assertEquals(0, cacheFolder.list().length);
        assertFalse(interstitial.isReady());
    }

    @Test
    public void instructionsSettingsTurnOffEventCollectionAndSampleOutcomes() throws Exception {
        // quiet-id is among the ids excluded from event collection and gets an empty second
        // argument, while loud-id is not excluded. Sampling is 1, and the test expects the load
        // outcome to be logged for the slot.
        TestHost.serve("mi/settings-slot", "#/mi/\n"
                + "let disableAdEventCollectionFor = quiet-id, other-id\n"
                + "let mediationAnalyticsSampling = 1\n"
                + "let quiet = new AdmobInterstitialProvider(quiet-id, )\n"
                + "let loud = new AdmobInterstitialProvider(loud-id, unit-1)\n"
                + "return new InterstitialWaterfall($quiet, $loud)\n"
                + "#/end\n");
        Interstitial interstitial = new Interstitial(activity, "settings-slot");
        interstitial.setListener(new TestHost.RecordingListener(events));
        interstitial.loadAd();
        runUntil(interstitial::isReady);
        // The outcome appears in the analytics log as "slot: loaded provider".
        assertTrue(TestHost.hasLogged("GoogleAnalyticsStandIn", "settings-slot: loaded AdmobInterstitialProvider"));

        AdEvents.getInstance().flush();
        // After the id come the counts, as ProvidersTest also checks: requests, fills,
        // impressions, clicks. Here 1,1,0,0 means loud-id was requested once and filled once but
        // never shown or tapped.
        runUntil(() -> TestHost.uploadedEvents().contains(",loud-id,1,1,0,0"));
        // quiet-id is in the instructions' list of disabled ids, so no line of its counts may
        // appear.
        assertFalse(TestHost.uploadedEvents().contains("quiet-id"));
    }
}
