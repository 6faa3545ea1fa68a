// Stand-in for the Tapdaq SDK's native ad (com.tapdaq.sdk.adnetworks.TDMediatedNativeAd); never loaded here.
package com.tapdaq.sdk.adnetworks;

public class TDMediatedNativeAd {
}
