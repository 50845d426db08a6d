/*
 * Decides whether the build runs in development mode. A compile-time flag must be set, and the
 * device hash reported by CyleNo must be one of a fixed set of hashes.
 */
package com.cyleno.common.android;

import com.cyleno.CyleNo;

import java.util.HashSet;
import java.util.Set;

public class BuildType {

    public static boolean IS_DEVELOPMENT = false;
    /**
     * Computed once when the class loads, so assigning IS_DEVELOPMENT later leaves this value
     * unchanged.
     */
    public static boolean IS_PRODUCTION = !IS_DEVELOPMENT;

    private static Set<String> PIQ_DEVELOPERS_DEVICE_HASHES;

    static {
        PIQ_DEVELOPERS_DEVICE_HASHES = new HashSet<String>();
        PIQ_DEVELOPERS_DEVICE_HASHES.add("KJL2UY3MU6P4UKKDS5K3AG");
        PIQ_DEVELOPERS_DEVICE_HASHES.add("XUK+Q5NYKDKKTLVA7OSU+G");
    }

    /**
     * Testing in production may have undesirable consequences, so it's only allowed for piqs devices
     */
    public static boolean isInPiqDevelopmentMode() {
        // Both conditions must hold, and with IS_DEVELOPMENT false the hash lookup is skipped.
        return IS_DEVELOPMENT && PIQ_DEVELOPERS_DEVICE_HASHES.contains(CyleNo.getDeviceHash());
    }
}
