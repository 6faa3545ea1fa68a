// Stand-in for the Tapdaq SDK's banner sizes (com.tapdaq.sdk.common.TMBannerAdSizes).
package com.tapdaq.sdk.common;

public enum TMBannerAdSizes {
    STANDARD
}
