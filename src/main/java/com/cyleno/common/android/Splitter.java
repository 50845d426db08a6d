/*
 * Splits a string on a delimiter into a list, with optional trimming and dropping of empty parts.
 * The option methods change and return the same instance, so they can be chained after on.
 */
package com.cyleno.common.android;

import java.util.LinkedList;
import java.util.List;

/**
 * Splitter implementation that simulates basic functionality of Splitter in guava
 */
public class Splitter {

    private String delimiter;
    private boolean trimResults;
    private boolean omitEmptyStrings;

    private Splitter(String delimiter) {
        this.delimiter = delimiter;
    }

    public static Splitter on(String delimiter) {
        return new Splitter(delimiter);
    }

    public Splitter trimResults() {
        trimResults = true;
        return this;
    }

    public Splitter omitEmptyString() {
        omitEmptyStrings = true;
        return this;
    }

    public List<String> split(String string) {

        // The delimiter is a regular expression for String.split, so "." or "|" must be escaped,
        // and trailing empty parts are dropped even without omitEmptyString.
        String[] parts = string.split(delimiter);
        List<String> result = new LinkedList<String>();
        for (String part : parts) {
            if (trimResults) {
                part = part.trim();
            }
            // This runs after trimming, so whitespace-only parts are also dropped when both
            // options are set.
            if (omitEmptyStrings && StringUtil.isEmptyOrNull(part)) {
                    continue;
            }
            result.add(part);
        }

        return result;
    }

}
