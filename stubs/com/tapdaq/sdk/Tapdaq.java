// Stand-in for the Tapdaq ad SDK's entry point (com.tapdaq.sdk.Tapdaq). No ad network answers here:
// every load reports failure to its listener, posted on the main looper, and no interstitial is ever ready.
package com.tapdaq.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapdaq.sdk.adnetworks.TDMediatedNativeAdOptions;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;

public class Tapdaq {

    private static final Tapdaq INSTANCE = new Tapdaq();

    public static Tapdaq getInstance() {
        return INSTANCE;
    }

    public void loadInterstitial(Context context, String placementTag, TMAdListener listener) {
        fail(listener);
    }

    public boolean isInterstitialReady(Context context, String placementTag) {
        return false;
    }

    public void showInterstitial(Context context, String placementTag, TMAdListener listener) {
    }

    public void loadMediatedNativeAd(Context context, String placementTag, TDMediatedNativeAdOptions options, TMAdListener listener) {
        fail(listener);
    }

    static void fail(final TMAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.didFailToLoad(new TMAdError());
            }
        });
    }
}
