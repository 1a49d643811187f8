package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's native content ad.
 */
public abstract class NativeContentAd extends NativeAd {
}
