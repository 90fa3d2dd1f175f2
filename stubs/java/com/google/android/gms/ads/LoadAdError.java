// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the error a failed load answers; here always code 3 (AdRequest.ERROR_CODE_NO_FILL), "No fill".
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain, cause);
    }
}
