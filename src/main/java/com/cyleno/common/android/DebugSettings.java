package com.cyleno.common.android;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DebugSettings {

    private static final String TAG = DebugSettings.class.getSimpleName();

    /**
     * Each flag below only works together with isInPiqDevelopmentMode, so in production every
     * getter returns false whatever these values are.
     */
    private static final boolean ALWAYS_REFRESH_MEDIATION_INSTRUCTIONS = false;

    private static final boolean DISABLE_ANALYTICS_SAMPLING = true;
    private static final boolean BANNER_FREQUENT_REFRESH = true;
    private static final boolean ALWAYS_INCLUDE_IN_COUNTRY_FILTER = true;
    public static final boolean AD_EVENTS_FREQUENT_ALARM = false;
    private static final boolean ANALYTICS_ENABLED_IN_DEBUG_MODE = true;

    private static final boolean USE_DEVELOPMENT_PIQ_SERVER = true;

    /**
     * Providers to put in testing mode.
     */
    private static final Set<String> PROVIDERS_IN_TESTING_MODE = new HashSet<String>(Arrays.asList(new String[]{"amazon",
            "facebook"}));

    /**
     * Useful in development, where you want to grab a scenario and replicate it repeatedly
     */
    public static boolean isAlwaysRefreshMediationInstructions() {
        return BuildType.isInPiqDevelopmentMode() && ALWAYS_REFRESH_MEDIATION_INSTRUCTIONS;
    }

    /**
     * The debug setting to disable the built in sampling of when to send data
     */
    public static boolean isDisableAnalyticsSampling() {
        return BuildType.isInPiqDevelopmentMode() && DISABLE_ANALYTICS_SAMPLING;
    }

    /**
     * The debug setting to force frequent banner refresh
     */
    public static boolean isBannerFrequentRefresh() {
        return BuildType.isInPiqDevelopmentMode() && BANNER_FREQUENT_REFRESH;
    }

    /**
     * The debug setting to force to always send country filter in piq server calls
     */
    public static boolean isAlwaysIncludeInCountryFilter() {
        return BuildType.isInPiqDevelopmentMode() && ALWAYS_INCLUDE_IN_COUNTRY_FILTER;
    }

    /**
     * The debug settng to enable analytics in debug mode
     */
    public static boolean isAnalyticsEnabledInDebugMode() {
        // When this returns false in development mode, Analytics switches to a dry run.
        return BuildType.isInPiqDevelopmentMode() && ANALYTICS_ENABLED_IN_DEBUG_MODE;
    }

    public static boolean isUseDevelopmentPiqServer() {
        return BuildType.isInPiqDevelopmentMode() && USE_DEVELOPMENT_PIQ_SERVER;
    }

    public static boolean isAdEventsFrequentAlarm() {
        return BuildType.isInPiqDevelopmentMode() && AD_EVENTS_FREQUENT_ALARM;
    }
}
