// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the load callback of an interstitial; only onAdFailedToLoad ("no fill") is ever called.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
