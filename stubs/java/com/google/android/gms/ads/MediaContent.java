// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the media of a native ad; no native ad ever loads.
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
