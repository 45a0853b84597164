package com.ad.adcaffe.adview;

/**
 * An adcaffe ad of any format (BannerView, InterstitialView, AdCaffeNativeAd, SplashAd,
 * RewardedVideoView), as BidRequestListener hands it over; the receiver casts it to the format it
 * asked a bid for.
 */
public interface AdCaffeAd {
}
