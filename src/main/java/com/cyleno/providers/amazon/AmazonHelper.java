/*
 * Maps an Amazon ad error's code to a mediation AdError. Both Amazon providers use it in their
 * load-failure callbacks.
 */
package com.cyleno.providers.amazon;

import com.cyleno.mediation.AdError;

public class AmazonHelper{

    static AdError convertAmazonErrorToPiqError(com.amazon.device.ads.AdError e) {

        switch(e.getCode()){
            case NETWORK_ERROR:
                return AdError.NETWORK_ERROR;

            case INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;

            // A timeout is reported the same way as a network error.
            case NETWORK_TIMEOUT:
                return AdError.NETWORK_ERROR;

            case REQUEST_ERROR:
                return AdError.INVALID_REQUEST;

            case NO_FILL:
                return AdError.NO_FILL;

            // Any other Amazon code maps to UNKNOWN.
            default:
                return AdError.UNKNOWN;
        }
    }
}
