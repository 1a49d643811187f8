package unnamed;

import android.content.Context;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

/**
 * One loaded ad of one ad module (ScanFinishAdManager, AltAdManager): loaded once the ad SDK is set up,
 * and again after the used one is dropped, while the user is online and not subscribed.
 */
public class ModuleAdCache {
    private final String tag;
    private final int moduleId;
    protected final Context context;
    protected ArrayList<AdItem> ads = new ArrayList<AdItem>();
    private boolean requesting;

    ModuleAdCache(Context context, String tag, int moduleId) {
        this.context = context.getApplicationContext();
        this.tag = tag;
        this.moduleId = moduleId;
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    /** True while an ad is loaded and the user is not subscribed. */
    protected boolean hasLoadedAds() {
        return !AdLinkOpener.isAdLinkBlocked() && !ads.isEmpty();
    }

    /** The loaded ads' views are let go. */
    public void unregisterAds() {
        for (AdItem ad : ads) {
            NativeAd nativeAd = ad.getNativeAd();
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
        }
    }

    protected void requestAds() {
        if (requesting || !ads.isEmpty() || AdLinkOpener.isAdLinkBlocked() || !NetworkUtil.isConnected(context)) {
            return;
        }
        requesting = true;
        AdRequestManager.getInstance().loadAd(moduleId, 1, false);
    }

    /** Called when a load for this module brought ads. */
    protected void onAdsLoaded() {
    }

    public void onEventMainThread(AdManagerInitedEvent event) {
        requestAds();
    }

    public void onEventMainThread(AdLoadEvent event) {
        if (!event.isForModule(moduleId)) {
            return;
        }
        requesting = false;
        if (event.getAdDataList() == null) {
            Logger.log(tag, "load failed");
            return;
        }
        ArrayList<AdItem> loaded = new ArrayList<AdItem>();
        for (AdData adData : event.getAdDataList()) {
            loaded.add(AdItemFactory.create(adData, event.getModuleInfo()));
        }
        ads = loaded;
        onAdsLoaded();
    }
}
