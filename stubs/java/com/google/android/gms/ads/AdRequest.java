// Stand-in for the ads SDK's AdRequest, written for this project. It only carries the builder
// the app calls; the test device id is accepted and not used.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
