/*
 * Builds provider trees from instruction text and loads them on an activity to check each logic
 * class: waterfalls, the concurrent waterfall, max fill, traffic splitters, country filters,
 * display percent and the display rate limiter. load records the first event a tree reports,
 * running the main looper until one arrives, and showInterstitial then checks what is left to
 * show. TestInterstitialProvider(true) and TestBannerProvider(true) fail to load, which the
 * waterfall tests rely on.
 */
package com.cyleno.mediation;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyleno.Prefs;
import com.cyleno.TestHost;
import com.cyleno.adevents.AdEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The instructions language's logic classes, each built by the parser from a text as the library
 * builds a slot's tree.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationLogicTest {

    private Activity activity;

    /**
     * Each test gets a fully set-up activity and an initialised AdEvents.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdEvents.init(activity);
    }

    /**
     * Wraps the lines in the #/mi/ header and #/end footer and casts the parsed root to
     * AdProvider.
     */
    private AdProvider parse(String... lines) throws Exception {
        return (AdProvider) new MediationInstructionsParser().parseInstructions(
                "#/mi/\n" + String.join("\n", lines) + "\n#/end\n");
    }

    /**
     * Loads the tree and returns what it reported: the loaded provider's name or "failed ERROR".
     */
    private String load(AdProvider tree) throws Exception {
        final List<String> events = new ArrayList<>();
        tree.setListener(new TestHost.RecordingListener(events));
        tree.load(activity);
        // Some providers answer later on the main looper, so the looper runs until the first
        // report arrives.
        runUntil(() -> !events.isEmpty());
        // Only the first report counts; later ones are ignored.
        return events.get(0);
    }

    @Test
    public void waterfallFallsThroughToTheFirstProviderThatLoadsAndShowsIt() throws Exception {
        // a fails, so the waterfall moves on to b, which loads and then has an interstitial to
        // show.
        InterstitialProvider tree = (InterstitialProvider) parse(
                "let a = new TestInterstitialProvider(true)",
                "let b = new AdmobInterstitialProvider(slot-1, unit-1)",
                "return new InterstitialWaterfall($a, $b)");
        assertEquals("AdmobInterstitialProvider", load(tree));
        assertTrue(tree.showInterstitial(activity));

        BannerProvider banner = (BannerProvider) parse(
                "let a = new TestBannerProvider(true)",
                "let b = new TestBannerProvider(false)",
                "return new BannerWaterfall($a, $b)");
        assertEquals("TestBannerProvider", load(banner));
        // A banner tree that loaded offers a view.
        assertTrue(banner.getView() != null);
    }

    @Test
    public void waterfallFailsWhenAllItsProvidersFail() throws Exception {
        InterstitialProvider tree = (InterstitialProvider) parse(
                "let a = new TestInterstitialProvider(true)",
                "let b = new AdmobInterstitialProvider(slot-1, )",
                "return new InterstitialWaterfall($a, $b)");
        assertEquals("failed NO_FILL", load(tree));
        assertFalse(tree.showInterstitial(activity));
    }

    @Test
    public void concurrentWaterfallPrefersTheEarlierProviderThatLoaded() throws Exception {
        // The AdMob interstitial answers later, on the main looper; the test provider at once.
        InterstitialProvider tree = (InterstitialProvider) parse(
                "let a = new TestInterstitialProvider(true)",
                "let b = new AdmobInterstitialProvider(slot-1, unit-1)",
                "let c = new TestInterstitialProvider(false)",
                "return new InterstitialConcurrentWaterfall($a, $b, $c)");
        // b comes before c in the list, so its later answer wins over c's immediate one; a fails
        // and does not count.
        assertEquals("AdmobInterstitialProvider", load(tree));
        assertTrue(tree.showInterstitial(activity));
        // the AdMob interstitial was the one shown: it has nothing left to show
        assertFalse(tree.showInterstitial(activity));
    }

    @Test
    public void maxFillServesAtOneHundredAndNeverAtZero() throws Exception {
        // 100 lets the load through; 0 refuses it with NO_FILL.
        assertEquals("TestBannerProvider", load(parse(
                "let a = new TestBannerProvider(false)",
                "return new BannerMaxFill($a, 100)")));
        assertEquals("failed NO_FILL", load(parse(
                "let a = new TestInterstitialProvider(false)",
                "return new InterstitialMaxFill($a, 0)")));
    }

    @Test
    public void trafficSplitterSendsAllTrafficToTheProviderWithTheWholeRatio() throws Exception {
        // The last two arguments are the ratios of a and b: 0 and 100 send every load to b, which
        // loads; 100 and 0 below send it to a.
        InterstitialProvider tree = (InterstitialProvider) parse(
                "let a = new TestInterstitialProvider(true)",
                "let b = new AdmobInterstitialProvider(slot-1, unit-1)",
                "return new InterstitialTrafficSplitter($a, $b, 0, 100)");
        assertEquals("AdmobInterstitialProvider", load(tree));
        assertTrue(tree.showInterstitial(activity));

        assertEquals("TestBannerProvider", load(parse(
                "let a = new TestBannerProvider(false)",
                "let b = new TestBannerProvider(true)",
                "return new BannerTrafficSplitter($a, $b, 100, 0)")));
    }

    @Test
    public void includeCountriesServesOnlyTheCountriesListed() throws Exception {
        Prefs prefs = Prefs.getInstance(activity);
        // Prefs reads its stored values on a thread of its own, which must not overwrite ours.
        Thread.sleep(200);
        // GB is in the US, GB list, so the banner loads; FR alone excludes it and the load ends in
        // NO_FILL.
        prefs.setCountryCode("GB");

        assertEquals("TestBannerProvider", load(parse(
                "let a = new TestBannerProvider(false)",
                "return new BannerIncludeCountries($a, US, GB)")));
        assertEquals("failed NO_FILL", load(parse(
                "let a = new TestInterstitialProvider(false)",
                "return new InterstitialIncludeCountries($a, FR)")));
    }

    @Test
    public void displayPercentOfOneShowsTheProvider() throws Exception {
        // The percent comes first and the provider second, the reverse of the other wrappers.
        InterstitialProvider tree = (InterstitialProvider) parse(
                "let a = new TestInterstitialProvider(false)",
                "return new InterstitialDisplayPercent(1, $a)");
        assertEquals("TestInterstitialProvider", load(tree));
        assertTrue(tree.showInterstitial(activity));
    }

    @Test
    public void rateLimiterRefusesWithinTheWaitFromTheLastInterstitialShown() throws Exception {
        // limiter-test names the limiter; its wait of 60 starts only when an interstitial is
        // shown.
        InterstitialProvider tree = (InterstitialProvider) parse(
                "let a = new TestInterstitialProvider(false)",
                "return new InterstitialDisplayRateLimiter($a, 60, limiter-test)");
        assertEquals("TestInterstitialProvider", load(tree));
        // loaded but not shown: the wait has not started
        assertEquals("TestInterstitialProvider", load(tree));
        assertTrue(tree.showInterstitial(activity));
        // Inside the wait after that show, a fresh load is refused with NO_FILL.
        assertEquals("failed NO_FILL", load(tree));
    }
}
