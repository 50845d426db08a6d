/*
 * Drives each network adapter on its own, without mediation instructions, checking the callback
 * strings a RecordingListener collects and the counts lines uploaded for it. The load helper
 * initialises a provider with string arguments, the first being the id that heads its counts line;
 * it then attaches the shared recorder and waits for one new callback. assertUploaded flushes
 * AdEvents and waits for a line of the form ",id,requests,fills,impressions,clicks". The error
 * cases call the adapters' SDK callbacks directly to check how network codes map onto mediation
 * errors.
 */
package com.cyleno.providers;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cyleno.CyleNo;
import com.cyleno.TestHost;
import com.cyleno.adevents.AdEvents;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.InterstitialProvider;
import com.cyleno.providers.admob.AdmobBannerProvider;
import com.cyleno.providers.amazon.AmazonBannerProvider;
import com.cyleno.providers.appbrain.AppbrainInterstitialProvider;
import com.cyleno.providers.facebook.FacebookBannerProvider;
import com.cyleno.providers.facebook.FacebookInterstitialProvider;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The network adapters over their SDKs' stand-ins: what they report, and the REQUEST, FILL,
 * IMPRESSION and CLICK counts that reach the events server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * One recorder serves every provider in a test, so events holds all callbacks of the test in
     * arrival order, which the error test compares as one list.
     */
    private final AdListener recorder = new TestHost.RecordingListener(events);

    @Before
    public void setUp() throws Exception {
        TestHost.serve("mi/none", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.playDevice(activity);
        CyleNo.init(activity, "account-1");
    }

    /**
     * Returns the provider typed as it was passed in, so tests can reach adapter-specific members
     * such as onAdFailedToLoad without a cast.
     */
    private <T extends AdProvider> T load(T provider, String... args) throws Exception {
        provider.init((Object[]) args);
        provider.setListener(recorder);
        // The count is taken before load so the wait ends on the first callback of this load,
        // whether a fill or a failure. The list may already hold entries, as at the error test's
        // Amazon load, so waiting for a non-empty list would not do.
        int before = events.size();
        provider.load(activity);
        runUntil(() -> events.size() > before);
        return provider;
    }

    private void assertUploaded(String countsLine) throws Exception {
        AdEvents.getInstance().flush();
        // The leading comma and the trailing newline pin the whole line, so "1,1,1,1" cannot match
        // a longer id ending the same way or a count such as 10.
        runUntil(() -> TestHost.uploadedEvents().contains("," + countsLine + "\n"));
    }

    private void showAndTapBanner(BannerProvider banner) {
        // A click on the provider's view is expected to bring its click callback, which the
        // recorder stores as "clicked".
        banner.getView().get().performClick();
        assertTrue(events.contains("clicked"));
    }

    @Test
    public void admobBannerLoadsShowsAndCountsItsClick() throws Exception {
        AdmobBannerProvider banner = load(new AdmobBannerProvider(), "admob-banner", "admob-unit");
        assertEquals("AdmobBannerProvider", events.get(0));
        showAndTapBanner(banner);
        // One request, one fill, one impression, and the one click from the tap.
        assertUploaded("admob-banner,1,1,1,1");
    }

    @Test
    public void admobBannerReloadDestroysTheViewItReplaces() throws Exception {
        AdmobBannerProvider banner = load(new AdmobBannerProvider(), "admob-reload", "admob-unit");
        View replaced = banner.getView().get();
        // A second load on the same provider; the view from the first load is kept so it can be
        // tapped afterwards.
        banner.load(activity);
        runUntil(() -> events.size() > 1);
        replaced.performClick();
        // The tap on the replaced view adds no "clicked" entry, so only the two load callbacks
        // remain.
        assertEquals(Arrays.asList("AdmobBannerProvider", "AdmobBannerProvider"), events);
    }

    @Test
    public void facebookBannerLoadsShowsAndCountsItsClick() throws Exception {
        FacebookBannerProvider banner = load(new FacebookBannerProvider(), "fb-banner", "fb-placement");
        assertEquals("FacebookBannerProvider", events.get(0));
        showAndTapBanner(banner);
        assertUploaded("fb-banner,1,1,1,1");
    }

    @Test
    public void amazonBannerLoadsShowsAndCountsItsClick() throws Exception {
        AmazonBannerProvider banner = load(new AmazonBannerProvider(), "amazon-banner", "amazon-key");
        assertEquals("AmazonBannerProvider", events.get(0));
        showAndTapBanner(banner);
        assertUploaded("amazon-banner,1,1,1,1");
    }

    @Test
    public void appbrainOfferWallCountsItsShowing() throws Exception {
        // AppBrain takes only the id argument.
        InterstitialProvider interstitial = load(new AppbrainInterstitialProvider(), "appbrain-wall");
        assertEquals("AppbrainInterstitialProvider", events.get(0));
        assertTrue(interstitial.showInterstitial(activity));
        // Showing counts an impression; there is no tap, so clicks stay 0.
        assertUploaded("appbrain-wall,1,1,1,0");
    }

    @Test
    public void facebookInterstitialIsNotOfferedAgainOnceShown() throws Exception {
        InterstitialProvider interstitial = load(new FacebookInterstitialProvider(), "fb-shown", "fb-shown-placement");
        assertTrue(interstitial.showInterstitial(activity));
        // Loading the same provider again after its show is expected to fail with INVALID_REQUEST.
        interstitial.load(activity);
        runUntil(() -> events.size() > 1);
        assertEquals(Arrays.asList("FacebookInterstitialProvider", "failed INVALID_REQUEST"), events);
    }

    @Test
    public void networkErrorsMapToMediationErrors() throws Exception {
        // An empty unit id makes the load itself fail with INVALID_REQUEST, the first entry of the
        // list below.
        AdmobBannerProvider admob = load(new AdmobBannerProvider(), "admob-errors", "");
        // These calls feed AdMob error codes straight to the adapter's callback: no-fill maps to
        // NO_FILL, network error to NETWORK_ERROR, and an unknown 99 to UNKNOWN.
        admob.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        admob.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        admob.onAdFailedToLoad(99);

        // Not loaded through the helper: its error callback is called directly with a null ad, so
        // no load wait applies.
        FacebookInterstitialProvider facebook = new FacebookInterstitialProvider();
        facebook.init("fb-errors", "fb-placement");
        facebook.setListener(recorder);
        // Codes 1002 and 2000 map to LOAD_TOO_FREQUENTLY and SERVER_ERROR.
        facebook.onError(null, new com.facebook.ads.AdError(1002, "too frequent"));
        facebook.onError(null, new com.facebook.ads.AdError(2000, "server"));

        // the Amazon stand-in refuses a load with no app key as a request error
        load(new AmazonBannerProvider(), "amazon-errors", "");

        // The order follows the calls above: one load failure, three AdMob codes, two Facebook
        // codes, then the Amazon load with no key.
        assertEquals(Arrays.asList("failed INVALID_REQUEST", "failed NO_FILL", "failed NETWORK_ERROR", "failed UNKNOWN",
                "failed LOAD_TOO_FREQUENTLY", "failed SERVER_ERROR", "failed INVALID_REQUEST"), events);
    }
}
