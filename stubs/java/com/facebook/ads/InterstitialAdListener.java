// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not served here:
// the listener of an interstitial; loads only ever call onError with AdError.NO_FILL.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
