/*
 * Stand-in for the AdMob client's AdRequest (no ad service here): the stand-in ads never fill a
 * request, so it carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
