package com.bytedance.msdk.api;

/**
 * Stand-in for the ad mediation SDK's video options (an ad network SDK that can't be had here):
 * keeps the options it is built with.
 */
public class TTVideoOption {
    final boolean muted;
    final float admobAppVolume;
    final GDTExtraOption gdtExtraOption;
    final BaiduExtraOptions baiduExtraOption;

    private TTVideoOption(Builder builder) {
        muted = builder.muted;
        admobAppVolume = builder.admobAppVolume;
        gdtExtraOption = builder.gdtExtraOption;
        baiduExtraOption = builder.baiduExtraOption;
    }

    public static class Builder {
        private boolean muted;
        private float admobAppVolume;
        private GDTExtraOption gdtExtraOption;
        private BaiduExtraOptions baiduExtraOption;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setAdmobAppVolume(float volume) {
            admobAppVolume = volume;
            return this;
        }

        public Builder setGDTExtraOption(GDTExtraOption option) {
            gdtExtraOption = option;
            return this;
        }

        public Builder setBaiduExtraOption(BaiduExtraOptions option) {
            baiduExtraOption = option;
            return this;
        }

        public TTVideoOption build() {
            return new TTVideoOption(this);
        }
    }
}
