// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the callback of a full-screen ad; nothing is ever shown, so it is never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
