package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jiubang.commerce.ad.AdSdkApi;

import java.util.ArrayList;

/**
 * Ads of the full-disk-scan finish page (module 30). init sets up the ad SDK and posts
 * AdManagerInitedEvent; from then on one ad is kept loaded, and loaded again once it is released.
 */
public class ScanFinishAdManager extends ModuleAdCache {
    private static ScanFinishAdManager instance;

    private AdManagerListener listener;

    private ScanFinishAdManager(Context context) {
        super(context, "ScanFinishAdManager", 30);
    }

    public static void init(Context context) {
        AdSdkApi.initSDK(context, AdLinkOpener.getProcessName(context), StatisticsManager.getGOID(context),
                DensityUtil.getScreenSize(context), ChannelUtil.getChannel(context));
        instance = new ScanFinishAdManager(context);
        SecurityApplication.getEventBus().register(instance);
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                SecurityApplication.getEventBus().post(new AdManagerInitedEvent());
            }
        });
    }

    public static ScanFinishAdManager getInstance() {
        return instance;
    }

    public void setListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /** True while an ad is loaded and the user is not subscribed. */
    public boolean isReady() {
        return hasLoadedAds();
    }

    /** The ads were used: their views are let go and the next ones are loaded. */
    public void release() {
        unregisterAds();
        ads = new ArrayList<AdItem>();
        requestAds();
    }

    @Override
    protected void onAdsLoaded() {
        if (listener != null) {
            listener.onAdChanged();
        }
    }

    public void onEventMainThread(UserSubscribedEvent event) {
        if (AdLinkOpener.isAdLinkBlocked()) {
            release();
        }
    }

    public interface AdManagerListener {
        void onAdChanged();
    }
}
