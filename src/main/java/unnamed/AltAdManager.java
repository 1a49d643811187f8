package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

/**
 * The second ad source (module 33), used where AdManager2 or AdManager has none. Once the ad SDK
 * is set up one ad is kept loaded, and loaded again after clearAds.
 */
public class AltAdManager {
    private static final String TAG = "AltAdManager";
    private static final int MODULE_ID = 33;

    private static AltAdManager instance;

    private final Context context;
    private ArrayList<AdItem> ads = new ArrayList<AdItem>();
    private boolean requesting;

    private AltAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new AltAdManager(context);
        SecurityApplication.getEventBus().register(instance);
    }

    public static AltAdManager getInstance() {
        return instance;
    }

    /** True while an ad is loaded and the user is not subscribed. */
    public boolean hasAds() {
        return !AdLinkOpener.isAdLinkBlocked() && !ads.isEmpty();
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public void unregisterAds() {
        for (AdItem ad : ads) {
            NativeAd nativeAd = ad.getNativeAd();
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
        }
    }

    /** Drops the used ads and loads the next ones. */
    public void clearAds() {
        ads = new ArrayList<AdItem>();
        requestAds();
    }

    private void requestAds() {
        if (requesting || !ads.isEmpty() || AdLinkOpener.isAdLinkBlocked() || !NetworkUtil.isConnected(context)) {
            return;
        }
        requesting = true;
        AdRequestManager.getInstance().loadAd(MODULE_ID, 1, false);
    }

    public void onEventMainThread(AdManagerInitedEvent event) {
        requestAds();
    }

    public void onEventMainThread(AdLoadEvent event) {
        if (!event.isForModule(MODULE_ID)) {
            return;
        }
        requesting = false;
        if (event.getAdDataList() == null) {
            Logger.log(TAG, "load failed");
            return;
        }
        ArrayList<AdItem> loaded = new ArrayList<AdItem>();
        for (AdData adData : event.getAdDataList()) {
            loaded.add(AdItemFactory.create(adData, event.getModuleInfo()));
        }
        ads = loaded;
    }

    public void onEventMainThread(UserSubscribedEvent event) {
        if (AdLinkOpener.isAdLinkBlocked()) {
            unregisterAds();
            ads = new ArrayList<AdItem>();
        }
    }
}
