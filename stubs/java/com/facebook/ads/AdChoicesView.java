// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not served here:
// the AdChoices icon of a native ad; it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
