/*
 * Turns sets and maps into comma-separated strings and reads sets back, with one separator for
 * both directions.
 */
package com.cyleno.common.android;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Comma-separated forms of sets and maps, as remote prefs and exception reports carry them.
 */
public class SerializationUtil {

    private static final String SEPARATOR = ",";

    public static String serializeSet(Set<String> set) {
        return TextUtils.join(SEPARATOR, set);
    }

    public static Set<String> parseSet(String serialized) {
        // Duplicate entries collapse into one in the HashSet, and the set's order need not match
        // the string's.
        return new HashSet<>(Splitter.on(SEPARATOR).omitEmptyString().split(serialized));
    }

    public static String serializeMap(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            // Entries are written as key=value in the map's iteration order; a key or value
            // holding ',' or '=' is written as it is.
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
