package com.bytedance.msdk.api;

/**
 * Stand-in for the Toutiao mediation SDK's request settings (see TTAdsSdk): keeps what it is
 * built with; the style type says whether a native ad comes rendered (1, express) or as assets.
 */
public class AdSlot {
    public static final int TYPE_EXPRESS_AD = 1;

    final int adCount;
    final int bannerSize;
    final boolean supportDeepLink;
    final int imageWidth;
    final int imageHeight;
    final int adStyleType;
    final TTVideoOption videoOption;
    final int orientation;

    private AdSlot(Builder builder) {
        adCount = builder.adCount;
        bannerSize = builder.bannerSize;
        supportDeepLink = builder.supportDeepLink;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        adStyleType = builder.adStyleType;
        videoOption = builder.videoOption;
        orientation = builder.orientation;
    }

    public int getAdStyleType() {
        return adStyleType;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private int adCount = 1;
        private int bannerSize;
        private boolean supportDeepLink;
        private int imageWidth;
        private int imageHeight;
        private int adStyleType = TYPE_EXPRESS_AD;
        private TTVideoOption videoOption;
        private int orientation;

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public Builder setBannerSize(int size) {
            bannerSize = size;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            supportDeepLink = support;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public Builder setAdStyleType(int type) {
            adStyleType = type;
            return this;
        }

        public Builder setTTVideoOption(TTVideoOption option) {
            videoOption = option;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
