package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

/**
 * One loaded ad: a Facebook native ad, an AdMob app-install or content ad, or an ad of the ad
 * SDK's own kind, whose display type comes from its module's style.
 */
public class AdItem {
    public static final int TYPE_FACEBOOK_NATIVE = 1;
    public static final int TYPE_APP_INSTALL = 2;
    public static final int TYPE_CONTENT = 3;
    public static final int TYPE_NATIVE = 4;
    public static final int TYPE_BIG_IMAGE = 5;
    public static final int TYPE_BANNER = 6;
    public static final int TYPE_INTERSTITIAL = 7;

    private final Object adObject;
    private final AdModuleInfoBean moduleInfo;
    private final int displayType;

    public AdItem(Object adObject, AdModuleInfoBean moduleInfo) {
        this.adObject = adObject;
        this.moduleInfo = moduleInfo;
        if (adObject instanceof NativeAd) {
            displayType = TYPE_FACEBOOK_NATIVE;
        } else if (adObject instanceof NativeAppInstallAd) {
            displayType = TYPE_APP_INSTALL;
        } else if (adObject instanceof NativeContentAd) {
            displayType = TYPE_CONTENT;
        } else if (moduleInfo != null && moduleInfo.getAdStyle() == AdModuleInfoBean.STYLE_BIG_IMAGE) {
            displayType = TYPE_BIG_IMAGE;
        } else if (moduleInfo != null && moduleInfo.getAdStyle() == AdModuleInfoBean.STYLE_BANNER) {
            displayType = TYPE_BANNER;
        } else if (moduleInfo != null && moduleInfo.getAdStyle() == AdModuleInfoBean.STYLE_INTERSTITIAL) {
            displayType = TYPE_INTERSTITIAL;
        } else {
            displayType = TYPE_NATIVE;
        }
    }

    /** The SDK's id for its own ads; other ads are told apart by identity. */
    public int getAdId() {
        return adObject instanceof AdInfoBean ? ((AdInfoBean) adObject).getAdId() : System.identityHashCode(adObject);
    }

    public Object getAdObject() {
        return adObject;
    }

    public int getDisplayType() {
        return displayType;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    /** The ad of the SDK's own kind, or null. */
    public AdInfoBean getAdInfo() {
        return adObject instanceof AdInfoBean ? (AdInfoBean) adObject : null;
    }

    public boolean isFacebookAd() {
        return displayType == TYPE_FACEBOOK_NATIVE;
    }

    /** A native ad: Facebook's or one of the SDK's own native style. */
    public boolean isNativeAd() {
        return displayType == TYPE_FACEBOOK_NATIVE || displayType == TYPE_NATIVE;
    }

    /** An AdMob native ad, content or app install. */
    public boolean isAdMobNativeAd() {
        return displayType == TYPE_CONTENT || displayType == TYPE_APP_INSTALL;
    }

    public boolean isAppInstallAd() {
        return displayType == TYPE_APP_INSTALL;
    }

    public boolean isContentAd() {
        return displayType == TYPE_CONTENT;
    }

    public boolean isBigImageAd() {
        return displayType == TYPE_BIG_IMAGE;
    }

    public boolean isBannerAd() {
        return displayType == TYPE_BANNER;
    }

    public boolean isInterstitialAd() {
        return displayType == TYPE_INTERSTITIAL;
    }

    public NativeAd getNativeAd() {
        return isFacebookAd() ? (NativeAd) adObject : null;
    }

    public NativeAppInstallAd getAppInstallAd() {
        return isAppInstallAd() ? (NativeAppInstallAd) adObject : null;
    }

    public NativeContentAd getContentAd() {
        return isContentAd() ? (NativeContentAd) adObject : null;
    }
}
