/*
 * Holds one process-wide RemotePrefsBase that setRemotePrefs installs and get returns, asserting
 * it was set.
 */
package com.cyleno.common.android;

public class RemotePrefsFactory {

    private static RemotePrefsBase remotePrefs;

    public static RemotePrefsBase get() {
        Log.debugAssert(remotePrefs != null, "RemotePrefs not initialized.");
        return remotePrefs;
    }

    public static void setRemotePrefs(RemotePrefsBase remotePrefs) {
        RemotePrefsFactory.remotePrefs = remotePrefs;
    }

}
