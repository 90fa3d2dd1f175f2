// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not served here:
// an ad; every load answers "no fill" (AdError.NO_FILL).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
