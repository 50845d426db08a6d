/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which no registry serves: only the
 * members this library calls. No ad is fetched.
 */
package com.amazon.device.ads;

public class AdRegistration {

    static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * Does nothing in this stub, unlike Amazon's.
     */
    public static void enableLogging(boolean enable) {
    }
}
