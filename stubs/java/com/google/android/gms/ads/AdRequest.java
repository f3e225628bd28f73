// Stand-in for the ad SDK's AdRequest (not rebuilt: no ad network here).
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the stand-in ads report: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
