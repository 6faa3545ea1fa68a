// Stand-in for the Tapdaq SDK's ad error (com.tapdaq.sdk.common.TMAdError).
package com.tapdaq.sdk.common;

public class TMAdError {
}
