// Stand-in for the Tapdaq SDK's banner view (com.tapdaq.sdk.TMBannerAdView): an empty view whose loads
// always report failure to their listener.
package com.tapdaq.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tapdaq.sdk.common.TMBannerAdSizes;
import com.tapdaq.sdk.listeners.TMAdListener;

public class TMBannerAdView extends FrameLayout {

    public TMBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Context context, TMBannerAdSizes size, TMAdListener listener) {
        Tapdaq.fail(listener);
    }

    public void load(Context context, String placementTag, TMBannerAdSizes size, TMAdListener listener) {
        Tapdaq.fail(listener);
    }
}
