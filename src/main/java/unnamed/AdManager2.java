package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.facebook.ads.NativeAd;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jiubang.commerce.ad.AdSdkApi;

import java.util.ArrayList;

/**
 * Ads of the full-disk-scan finish page (module 30). init sets up the ad SDK and posts
 * AdManagerInitedEvent; from then on one ad is kept loaded, and loaded again once it is released.
 */
public class AdManager2 {
    private static final String TAG = "AdManager2";
    private static final int MODULE_ID = 30;

    private static AdManager2 instance;

    private final Context context;
    private ArrayList<AdItem> ads = new ArrayList<AdItem>();
    private AdManagerListener listener;
    private boolean requesting;

    private AdManager2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        AdSdkApi.initSDK(context, AdLinkOpener.getProcessName(context), StatisticsManager.getGOID(context),
                DensityUtil.getScreenSize(context), ChannelUtil.getChannel(context));
        instance = new AdManager2(context);
        SecurityApplication.getEventBus().register(instance);
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                SecurityApplication.getEventBus().post(new AdManagerInitedEvent());
            }
        });
    }

    public static AdManager2 getInstance() {
        return instance;
    }

    public void setListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /** True while an ad is loaded and the user is not subscribed. */
    public boolean isReady() {
        return !AdLinkOpener.isAdLinkBlocked() && !ads.isEmpty();
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    /** The ads were used: their views are let go and the next ones are loaded. */
    public void release() {
        for (AdItem ad : ads) {
            NativeAd nativeAd = ad.getNativeAd();
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
        }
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
