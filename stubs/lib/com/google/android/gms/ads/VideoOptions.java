// Stand-in for Google Mobile Ads' VideoOptions: the video settings of a native ad request. No ad is ever
// delivered, so nothing reads them and the builder keeps nothing.
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public Builder setClickToExpandRequested(boolean clickToExpandRequested) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
