/*
 * Keeps server-provided settings in the app's default SharedPreferences and refreshes them from a
 * remote text file of name=value lines, at most once every three days. init must be called before
 * any getter, because it sets the preferences object they all read. It also starts a low-priority
 * thread that compares the server's last-modified time with the last refresh, rewrites the stored
 * values and records the refresh time. Values are stored as strings under prefixed keys. The typed
 * getters parse them and fall back to the caller's default when a value is missing or cannot be
 * parsed. Subclasses supply only the URL.
 */
package com.cyleno.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.Set;

public abstract class RemotePrefsBase {

    protected static final String TAG = "RemotePrefsBase";

    /**
     * The prefix keeps remote values apart from the app's own entries in the shared default
     * preferences file.
     */
    private static final String REMOTE_PREF_PREFIX = "REMOTE_";
    /**
     * Zero, the read default, means no refresh has succeeded yet, which isReady relies on.
     */
    private static final String LAST_TIME_SUCCESSFULY_REFRESHED = "PIQ_LAST_REMPREF_REFRESH_TIME";

    // minimum time between two remote prefs fetches
    private static final long MIN_TIME_BETWEEN_REFRESHES = DateUtils.DAY_IN_MILLIS * 3;

    private SharedPreferences prefs;

    /**
     * Runs on the refresh thread, not the main thread, after a successful refresh.
     */
    private Runnable onRefreshListener;

    private static final String REPORT_DEVICE_PROPERTIES = "REP_DP";

    public void init(Context applicationContext) {
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // Getters called before this thread finishes see the values from an earlier refresh, or
        // the defaults.
        new Thread("RemotePrefsRefresh") {
            public void run() {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                maybeRefresh();
            }
        }.start();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(makePrefKey(key), defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        String valueStr = prefs.getString(makePrefKey(key), null);
        if (!StringUtil.isEmptyOrNull(valueStr)) {
            try {
                // Success replaces the default, while a bad string such as "abc" leaves the
                // caller's default to be returned.
                defaultValue = Long.parseLong(valueStr);
            } catch (NumberFormatException e) {
                Log.debugAssert("Error parsing long: " + valueStr);
            }
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String valueStr = prefs.getString(makePrefKey(key), null);
        if (!StringUtil.isEmptyOrNull(valueStr)) {
            try {
                defaultValue = Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                Log.debugAssert("Error parsing int: " + valueStr);
            }
        }

        return defaultValue;
    }

    public Integer getInteger(String key, Integer defaultValue) {
        String valueStr = prefs.getString(makePrefKey(key), null);
        if (!StringUtil.isEmptyOrNull(valueStr)) {
            try {
                defaultValue = Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                Log.debugAssert("Error parsing int: " + valueStr);
            }
        }

        return defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        String valueStr = prefs.getString(makePrefKey(key), null);
        if (!StringUtil.isEmptyOrNull(valueStr)) {
            try {
                defaultValue = Float.parseFloat(valueStr);
            } catch (NumberFormatException e) {
                Log.debugAssert("Error parsing float: " + valueStr);
            }
        }

        return defaultValue;
    }

    public int[] getIntArray(String key, int[] defaultValue) {
        String valueStr = prefs.getString(makePrefKey(key), null);
        if (StringUtil.isEmptyOrNull(valueStr)) {
            Log.w("can't find remotepref: " + key);
        } else {
            try {
                String[] strings = valueStr.split(",");
                int len = strings.length;
                // A count different from the default only trips the assertion, and the parsed
                // array is still returned.
                Log.debugAssert(len == defaultValue.length);

                int[] values = new int[len];
                for (int i = 0; i < len; i++) {
                    // Elements are trimmed, so "1, 2,3" becomes {1,2,3}; one unparsable element
                    // discards the whole array and keeps the default.
                    values[i] = Integer.parseInt(strings[i].trim());
                }
                defaultValue = values;
            } catch (NumberFormatException e) {
                Log.debugAssert("Error parsing intArray: " + valueStr);
            }
        }

        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String valueStr = prefs.getString(makePrefKey(key), null);
        if (!StringUtil.isEmptyOrNull(valueStr)) {
            // Only the exact string "1" is true, so "true" or "0" both give false; the default
            // applies only when the value is missing or empty.
            return "1".equals(valueStr);
        }

        return defaultValue;
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        String valueStr = prefs.getString(makePrefKey(key), null);
        if (!StringUtil.isEmptyOrNull(valueStr)) {
            return SerializationUtil.parseSet(valueStr);
        }

        return defaultValue;
    }

    public boolean isReady() {
        return prefs.getLong(LAST_TIME_SUCCESSFULY_REFRESHED, 0) != 0;
    }

    /**
     *
     * @return true if device properties should be reported to the server.
     */
    public boolean shouldReportDeviceProperties() {
        return getBoolean(REPORT_DEVICE_PROPERTIES, false);
    }

    private void maybeRefresh() {
        long now = System.currentTimeMillis();
        long lastRefresh = prefs.getLong(LAST_TIME_SUCCESSFULY_REFRESHED, 0);
        // With no earlier refresh, lastRefresh is 0, so the difference is the full current time
        // and a refresh always runs.
        long timeSinceLastRefresh = now - lastRefresh;
        if (timeSinceLastRefresh > MIN_TIME_BETWEEN_REFRESHES) {
            try {
                long lastRemoteUpdate = URLUtil.getLastModified(getRemotePrefsUrl());
                // An equal or newer server timestamp still triggers a download; only a strictly
                // older one is skipped.
                if (lastRemoteUpdate < lastRefresh) {
                    Log.d("Not refreshing remote prefs, as server prefs did not change");
                } else {
                    Log.d("running remotePrefs refresh");
                    refreshPrefs();
                    SharedPreferences.Editor edit = prefs.edit();
                    // The time captured before the fetch is stored, so a server change made during
                    // the download is not missed next time.
                    edit.putLong(LAST_TIME_SUCCESSFULY_REFRESHED, now);
                    edit.apply();

                    if (onRefreshListener != null) {
                        onRefreshListener.run();
                    }
                }
            } catch (Throwable t) {
                // Any failure, including a malformed line, leaves the refresh time unchanged, so
                // the next init tries again.
                Log.w("error refreshing prefs", t);
            }
        }
    }

    public void setOnRefreshListener(Runnable callback) {
        onRefreshListener = callback;
    }


    private void refreshPrefs() throws IOException {
        Log.d("refreshing remote prefs.");
        InputStream in = URLUtil.readUrlAsInputStream(getRemotePrefsUrl());
        String configFile = FileUtil.readInputStreamAsString(in);
        Scanner s = new Scanner(configFile);
        SharedPreferences.Editor editPrefs = prefs.edit();
        while(s.hasNextLine()) {
            String line = s.nextLine();
            // Lines starting with # and blank lines are skipped.
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            int separatorIndex = line.indexOf('=');
            // A missing '=' (index -1) or an empty name (index 0) aborts the refresh before apply,
            // so nothing from this fetch is saved.
            if (separatorIndex <= 0) {
                throw new IOException("Illegal line: " + line);
            }
            String name = line.substring(0, separatorIndex).trim();
            // Only the first '=' splits, so "a=b=c" stores name "a" with value "b=c".
            String value = line.substring(separatorIndex + 1).trim();
            // Keys absent from the new file are not removed and keep their old values.
            editPrefs.putString(makePrefKey(name), value);
            Log.d("updating " + name + " = " + value);
        }

        editPrefs.apply();
    }

    private static String makePrefKey(String key) {
        return REMOTE_PREF_PREFIX + key;
    }


    public abstract String getRemotePrefsUrl();
}
