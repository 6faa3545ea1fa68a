// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads.AdSize): a 50 dp high banner.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }

    public int getHeight() {
        return 50;
    }
}
