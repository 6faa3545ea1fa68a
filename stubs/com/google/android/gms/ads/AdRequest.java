// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest).
package com.google.android.gms.ads;

public class AdRequest {
}
