package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;

import java.util.ArrayList;

/**
 * The second ad source (module 33), used where ScanFinishAdManager or AdManager has none. Once the ad SDK
 * is set up one ad is kept loaded, and loaded again after clearAds.
 */
public class AltAdManager extends ModuleAdCache {
    private static AltAdManager instance;

    private AltAdManager(Context context) {
        super(context, "AltAdManager", 33);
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
        return hasLoadedAds();
    }

    /** Drops the used ads and loads the next ones. */
    public void clearAds() {
        ads = new ArrayList<AdItem>();
        requestAds();
    }

    public void onEventMainThread(UserSubscribedEvent event) {
        if (AdLinkOpener.isAdLinkBlocked()) {
            unregisterAds();
            ads = new ArrayList<AdItem>();
        }
    }
}
