/*
 * Stand-in for the mobile ads SDK's AdRequest, which is not served here: it keeps the test devices
 * that the request was built with.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    /**
     * A public field the SDK's AdRequest does not expose; tests read it.
     */
    public final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
