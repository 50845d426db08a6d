/*
 * Maps the Google Mobile Ads AdRequest error codes to mediation AdError values. Both Admob
 * providers call it from onAdFailedToLoad.
 */
package com.cyleno.providers.admob;

import com.google.android.gms.ads.AdRequest;
import com.cyleno.mediation.AdError;

public class AdmobHelper{

    static AdError convertAdmobErrorCodeToAdError(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;

            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return AdError.INVALID_REQUEST;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return AdError.NETWORK_ERROR;

            case AdRequest.ERROR_CODE_NO_FILL:
                return AdError.NO_FILL;

            // Any code other than these four maps to UNKNOWN.
            default:
                return AdError.UNKNOWN;
        }
    }
}
