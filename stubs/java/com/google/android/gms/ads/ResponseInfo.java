// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the response details of a load; no response ever arrives, so it holds nothing.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {
    }
}
