// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the listener of banners, native loaders and the old interstitial; loads only ever call
// onAdFailedToLoad with "no fill" (code 3).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    /** Old API: called by the old InterstitialAd with the error code. */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    @Deprecated
    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
