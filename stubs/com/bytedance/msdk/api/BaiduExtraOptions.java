package com.bytedance.msdk.api;

/**
 * Stand-in for the ad mediation SDK's option set for Baidu ads (an ad network SDK that can't be
 * had here): keeps the options it is built with.
 */
public class BaiduExtraOptions {
    final int gdtExtraOption;
    final boolean cacheVideoOnlyWifi;

    private BaiduExtraOptions(Builder builder) {
        gdtExtraOption = builder.gdtExtraOption;
        cacheVideoOnlyWifi = builder.cacheVideoOnlyWifi;
    }

    public static class Builder {
        private int gdtExtraOption;
        private boolean cacheVideoOnlyWifi;

        public Builder setGDTExtraOption(int rule) {
            gdtExtraOption = rule;
            return this;
        }

        public Builder setCacheVideoOnlyWifi(boolean onlyWifi) {
            cacheVideoOnlyWifi = onlyWifi;
            return this;
        }

        public BaiduExtraOptions build() {
            return new BaiduExtraOptions(this);
        }
    }
}
