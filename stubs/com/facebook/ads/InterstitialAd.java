package com.facebook.ads;

/**
 * Stand-in for an ad service's interstitial ad, which the app only declares. No ad is shown.
 */
public class InterstitialAd {
}
