// Stand-in for Google Mobile Ads' VideoOptions: the video settings of a native ad request.
package com.google.android.gms.ads;

public class VideoOptions {

    private final boolean startMuted;
    private final boolean clickToExpandRequested;

    private VideoOptions(Builder builder) {
        this.startMuted = builder.startMuted;
        this.clickToExpandRequested = builder.clickToExpandRequested;
    }

    public static class Builder {
        private boolean startMuted = true;
        private boolean clickToExpandRequested;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public Builder setClickToExpandRequested(boolean clickToExpandRequested) {
            this.clickToExpandRequested = clickToExpandRequested;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
