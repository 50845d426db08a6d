/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves: a
 * hit is logged (android.util.Log), never sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private static final String TAG = "GoogleAnalyticsStandIn";

    private final GoogleAnalytics analytics;
    private final String propertyId;

    Tracker(GoogleAnalytics analytics, String propertyId) {
        this.analytics = analytics;
        this.propertyId = propertyId;
    }

    /**
     * Ignored here; Google Analytics then collects advertising ids.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, propertyId + (analytics.isDryRun() ? " (dry run) " : " ") + hit);
    }
}
