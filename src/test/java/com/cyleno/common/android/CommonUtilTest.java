/*
 * Covers shared helpers with one test each: the handled-exception reporter and its one-shot trace,
 * the cache-info file and how bad files count as expired, exponential backoff timing, the string
 * splitter's options, traffic bucket choice from ratios, and the single-use async task with its
 * cancel path. Results are read from ShadowLog, from timestamps and from lists that callbacks
 * fill.
 */
package com.cyleno.common.android;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    /**
     * Each test gets a fresh folder for its cache-info file, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void handledExceptionsAreReportedWithTheirCauseAndTraceOnce() {
        // The report then shows up as a log line under the tag read below.
        Analytics.init(RuntimeEnvironment.getApplication());
        HandledExceptionLogger logger = HandledExceptionLogger.getInstance();
        // Trace entries go with the next report only: the second report below no longer carries
        // slot=slot-1.
        logger.addToTrace("slot", "slot-1");
        logger.logException(new RuntimeException("wrapper", new IllegalStateException("the cause")));

        // The report names the calling test class and method, carries the root cause's message
        // instead of the wrapper's, and is not marked as a dry run.
        String hit = ShadowLog.getLogsForTag("GoogleAnalyticsStandIn").get(0).msg;
        assertTrue(hit.contains(CommonUtilTest.class.getName() + "::handledExceptionsAreReportedWithTheirCauseAndTraceOnce#"));
        assertTrue(hit.contains("the cause"));
        assertFalse(hit.contains("wrapper"));
        assertTrue(hit.contains("slot=slot-1"));
        assertFalse(hit.contains("(dry run)"));

        logger.logException(new RuntimeException("next"));
        assertFalse(ShadowLog.getLogsForTag("GoogleAnalyticsStandIn").get(1).msg.contains("slot=slot-1"));
    }

    @Test
    public void cacheInfoRoundTripsAndTreatsBadFilesAsExpired() throws Exception {
        String file = new File(folder.getRoot(), "info").getPath();
        CacheInfo info = new CacheInfo(file);
        // Expiry a minute ahead and no etag, so the reloaded copy is unexpired and has no etag.
        info.setExpirationTs(System.currentTimeMillis() + 60000);
        info.save();
        CacheInfo loaded = new CacheInfo(file);
        loaded.load();
        assertFalse(loaded.hasExpired());
        assertFalse(loaded.hasEtag());

        // an etag with a comma can't be read back: the file is deleted
        info.setEtag("\"a,b\"");
        info.save();
        // Loading an unreadable file resets the info to expired and deletes the file.
        loaded.load();
        assertTrue(loaded.hasExpired());
        assertFalse(new File(file).exists());

        // A second field that is not a number is just as unreadable, with the same result.
        FileUtil.writeToFile(file, "\"etag\",soon");
        loaded.load();
        assertTrue(loaded.hasExpired());
        assertFalse(new File(file).exists());
    }

    @Test
    public void backoffDoublesFromTheLatestFailureUpToTheMaximum() throws Exception {
        // With 2 and 10, the waits asserted below are 8000 ms after the third failure and 10000 ms
        // after the fourth: 2, 4, 8, then 16 stopped at 10 seconds.
        ExponentialBackoff backoff = new ExponentialBackoff(2, 10);
        assertTrue(backoff.canExecute());
        // One failure is enough to block execution until its wait has passed.
        backoff.onFail();
        assertFalse(backoff.canExecute());
        backoff.onFail();
        Thread.sleep(20);
        // the wait doubles and runs from the latest failure, up to the maximum
        long before = System.currentTimeMillis();
        backoff.onFail();
        long after = System.currentTimeMillis();
        // The bounds bracket the third failure's call, so the wait counts from that call rather
        // than from the first failure.
        assertTrue(backoff.getNextTimeAllowed() >= before + 8000 && backoff.getNextTimeAllowed() <= after + 8000);
        Thread.sleep(20);
        backoff.onFail();
        // The fourth wait, 16 seconds by doubling, stops at 10 seconds, counted from a call at
        // least 20 ms after the previous one.
        assertTrue(backoff.getNextTimeAllowed() >= after + 20 + 10000);
        // Success clears the wait at once.
        backoff.onSuccess();
        assertTrue(backoff.canExecute());
    }

    @Test
    public void splitterTrimsAndOmitsEmptyPartsOnlyWhenAsked() {
        // With trimming, the blank middle part becomes empty and is kept, while the empty parts
        // after the last two commas are dropped in all three cases.
        assertEquals(Arrays.asList("a", "", "b"), Splitter.on(",").trimResults().split(" a, ,b ,,"));
        // omitEmptyString also drops the part that trimming made empty.
        assertEquals(Arrays.asList("a", "b"), Splitter.on(",").trimResults().omitEmptyString().split(" a, ,b ,,"));
        // emptiness is not trimmed: a space is kept
        assertEquals(Arrays.asList(" a", " ", "b "), Splitter.on(",").omitEmptyString().split(" a, ,b ,,"));
    }

    @Test
    public void trafficBucketIsTheFirstWhoseRunningSumOfRatiosExceedsTheRoll() {
        // A roll of 0 to 69 falls under the running sum 70, and 70 to 99 under 70+30=100.
        int[] ratios = {70, 30};
        assertEquals(0, AndroidUtil.getBucketNumber(RuntimeEnvironment.getApplication(), 0, ratios));
        assertEquals(0, AndroidUtil.getBucketNumber(RuntimeEnvironment.getApplication(), 69, ratios));
        assertEquals(1, AndroidUtil.getBucketNumber(RuntimeEnvironment.getApplication(), 70, ratios));
        assertEquals(1, AndroidUtil.getBucketNumber(RuntimeEnvironment.getApplication(), 99, ratios));
    }

    @Test
    public void asyncTaskRunsInTheBackgroundAndAnswersOnTheMainThreadOnce() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Each callback records whether it ran on the main thread: pre and post should, the
        // background step should not.
        SupportAsyncTask<String, Void, String> task = new SupportAsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                calls.add("pre " + AndroidUtil.isMainThread());
            }

            @Override
            protected String doInBackground(String... params) {
                calls.add("background " + AndroidUtil.isMainThread());
                return params[0];
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add("post " + result + " " + AndroidUtil.isMainThread());
            }

            @Override
            protected void onCancelled(String result) {
                calls.add("cancelled " + result);
            }
        };
        task.execute("done");
        // runUntil idles the main looper, which delivers onPostExecute after the background step
        // ends.
        runUntil(() -> calls.size() == 3);
        assertEquals(Arrays.asList("pre true", "background false", "post done true"), calls);
        try {
            task.execute("again");
            fail("executed twice");
        } catch (IllegalStateException expected) {
            // each task runs once
        }

        final List<String> cancelled = new ArrayList<>();
        SupportAsyncTask<Void, Void, String> cancelledTask = new SupportAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // A task cancelled inside doInBackground still returns its result, but the result
                // goes to onCancelled instead of onPostExecute.
                cancel(true);
                return "result";
            }

            @Override
            protected void onPostExecute(String result) {
                cancelled.add("post " + result);
            }

            @Override
            protected void onCancelled(String result) {
                cancelled.add("cancelled " + result);
            }
        };
        // The same callbacks, started through the thread-pool entry point.
        cancelledTask.executeOnThreadPool();
        runUntil(() -> !cancelled.isEmpty());
        assertEquals(Arrays.asList("cancelled result"), cancelled);
    }
}
