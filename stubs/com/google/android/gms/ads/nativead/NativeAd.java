// Stand-in for Google Mobile Ads' NativeAd (play-services-ads): the type of a loaded native ad.
// No ad network is linked into this build, so no instance is ever made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
