// Stand-in for the ads SDK's VideoOptions, written for this project. The test ads have no video,
// so the option is accepted and not used.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
