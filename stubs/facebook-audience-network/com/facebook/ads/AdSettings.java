/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: only the
 * members this library calls. No ad is fetched.
 */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    static final Set<String> testDevices = new HashSet<>();
    static Boolean isChildDirected;

    public static void clearTestDevices() {
        testDevices.clear();
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static void setIsChildDirected(boolean childDirected) {
        isChildDirected = childDirected;
    }
}
