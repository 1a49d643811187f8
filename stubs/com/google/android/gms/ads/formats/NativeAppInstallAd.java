package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's native app-install ad.
 */
public abstract class NativeAppInstallAd extends NativeAd {
}
