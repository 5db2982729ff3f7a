/* Stand-in for Google Mobile Ads, which is not served here: a type only. */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
