package com.qq.e.ads.cfg;

/**
 * Stand-in for the GDT SDK's video options (see com.qq.e.comm.managers.GDTADManager): keeps the
 * options it is built with.
 */
public class VideoOption {
    final boolean autoPlayMuted;
    final int autoPlayPolicy;

    VideoOption(boolean autoPlayMuted, int autoPlayPolicy) {
        this.autoPlayMuted = autoPlayMuted;
        this.autoPlayPolicy = autoPlayPolicy;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;
        private int autoPlayPolicy;

        public Builder setAutoPlayMuted(boolean muted) {
            autoPlayMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            autoPlayPolicy = policy;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(autoPlayMuted, autoPlayPolicy);
        }
    }
}
