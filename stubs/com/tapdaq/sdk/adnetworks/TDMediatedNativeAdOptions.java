// Stand-in for the Tapdaq SDK's native ad options (com.tapdaq.sdk.adnetworks.TDMediatedNativeAdOptions).
package com.tapdaq.sdk.adnetworks;

public class TDMediatedNativeAdOptions {
}
