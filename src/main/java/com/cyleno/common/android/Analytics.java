package com.cyleno.common.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private static Analytics instance;
    private GoogleAnalytics analytics;
    private Tracker tracker;

    // This must be initialized with a non-activity context before the first call to getInstance().
    private static Context context;

    /**
     * Reads the static context, so init must run first or GoogleAnalytics receives null.
     */
    private Analytics() {
        // This is a non-activity context.
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(PROPERTY_ID);

        tracker.enableAdvertisingIdCollection(true);

        // In development mode, hits go out as a dry run and are not sent unless the debug setting
        // is on; other builds and devices always send them.
        if (BuildType.isInPiqDevelopmentMode() && !DebugSettings.isAnalyticsEnabledInDebugMode()) {
            Log.d("disabling analytics in debug mode");
            analytics.setDryRun(true);
            analytics.getLogger().setLogLevel(0);
        }
    }

    Tracker getTracker() {
        return tracker;
    }

    Context getContext() {
        return context;
    }

    public static void init(Context c) {
        // The application context is kept because the singleton can outlive any single activity.
        context = c.getApplicationContext();
    }

    /**
     * @return A singleton analytics instance.
     */
    public static Analytics getInstance() {
        // Lazy creation has no locking, so two threads calling at the same time could each build
        // an instance.
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
