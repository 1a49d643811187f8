package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's native ad base type.
 */
public abstract class NativeAd {
}
