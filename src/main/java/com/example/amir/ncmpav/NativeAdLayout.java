package com.example.amir.ncmpav;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;

/**
 * The view behind native_ad: shown when given an ad, hidden when none has loaded (null).
 */
public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void populate(TDMediatedNativeAd ad) {
        setVisibility(ad == null ? GONE : VISIBLE);
    }
}
