// Stand-in for AdMob (an ad service that can't be had here): ads never load.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code a listener hears when no ad can be had. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
