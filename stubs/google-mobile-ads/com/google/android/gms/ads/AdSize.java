/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: only the
 * members this library calls.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
