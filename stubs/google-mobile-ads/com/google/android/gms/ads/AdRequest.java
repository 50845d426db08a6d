/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: only the
 * members this library calls. No ad is fetched.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Boolean childDirected;
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        childDirected = builder.childDirected;
        testDevices = builder.testDevices;
    }

    @Override
    public String toString() {
        return "AdRequest{childDirected=" + childDirected + ", testDevices=" + testDevices + "}";
    }

    public static final class Builder {
        private Boolean childDirected;
        private final List<String> testDevices = new ArrayList<>();

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
