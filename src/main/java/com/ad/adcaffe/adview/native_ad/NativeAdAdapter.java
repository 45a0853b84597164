package com.ad.adcaffe.adview.native_ad;

/**
 * The sizes, in pixels, at which a native ad's icon and image are fetched ahead (preload).
 */
public class NativeAdAdapter {
    final int iconWidth;
    final int iconHeight;
    final int imageWidth;
    final int imageHeight;

    public NativeAdAdapter(int iconWidth, int iconHeight, int imageWidth, int imageHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
