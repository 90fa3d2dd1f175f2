// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not served here:
// the listener of an ad; loads only ever call onError with AdError.NO_FILL.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
