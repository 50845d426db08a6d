/*
 * Maps an Audience Network error code to the mediation AdError through a fixed switch.
 */
package com.cyleno.providers.facebook;

import com.cyleno.mediation.AdError;

public class FacebookHelper {
    public static AdError convertFacebookErrorToPiqError(int code) {

        switch (code) {
            case 1001:
                return AdError.NO_FILL;

            case 1000:
                return AdError.NETWORK_ERROR;

            case 2000:
                return AdError.SERVER_ERROR;

            case 1002:
                return AdError.LOAD_TOO_FREQUENTLY;

            case 2001:
                return AdError.INTERNAL_ERROR;

            // Any code not listed above becomes UNKNOWN.
            default:
                return AdError.UNKNOWN;
        }
    }
}
