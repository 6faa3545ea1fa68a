// Stand-in for the Tapdaq SDK's ad listener (com.tapdaq.sdk.listeners.TMAdListener): the callbacks the app
// overrides, each doing nothing by default.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.common.TMAdError;

public class TMAdListener {

    public void didLoad() {
    }

    public void didLoad(TDMediatedNativeAd ad) {
    }

    public void didRefresh() {
    }

    public void didClick() {
    }

    public void didFailToLoad(TMAdError error) {
    }

    public void didFailToRefresh(TMAdError error) {
    }

    public void didClose() {
    }

    public void didDisplay() {
    }
}
