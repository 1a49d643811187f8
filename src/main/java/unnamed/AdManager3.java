/*
 * Caches one batch of ad items, asks AdRequestManager for a new batch only when a chain of checks
 * allows it, and hands the cached items to callers until they are 45 minutes old. initialize
 * builds the singleton, which accepts requests only after an AdManagerInitedEvent reaches it on
 * the event bus. At that point it registers itself on the bus, so its onEventMainThread overloads
 * can receive load results and subscription changes. startRequest sets two in-progress flags. The
 * AdLoadEvent handler clears them, converts the results and stores them through onLoadFinish,
 * which notifies the listener.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public class AdManager3 {
    private static AdManager3 instance;
    private Context context;
    private LoadListener listener;
    private ArrayList<AdItem> ads;
    private long requestTime;
    private long lastLoadTime;
    private boolean requesting;
    private boolean requestInFlight = false;
    private static final String TAG = AdManager3.class.getSimpleName();

    private boolean initialized = false;

    /**
     * Keeps the application context rather than the one passed in. It subscribes a one-shot
     * listener that unregisters itself on the first AdManagerInitedEvent and then calls
     * markInitialized.
     */
    private AdManager3(Context context) {
        this.context = context.getApplicationContext();
        ads = new ArrayList<AdItem>();
        SecurityApplication.getEventBus().register(new EventSubscriber<AdManagerInitedEvent>() {
            @Override
            public void onEventMainThread(AdManagerInitedEvent event) {
                Logger.log(AdManager3.TAG, "register AdManagerInitedEvent");
                SecurityApplication.getEventBus().unregister(this);
                markInitialized();
            }
        });
    }

    /**
     * Registers this instance on the bus, then sets the flag that tryRequest checks first; until
     * then requestAds returns without doing anything.
     */
    private void markInitialized() {
        Logger.log(TAG, "init");
        SecurityApplication.getEventBus().register(this);
        initialized = true;
    }

    /**
     * Replaces any earlier instance; getInstance returns null until this has run.
     */
    public static void initialize(Context context) {
        instance = new AdManager3(context);
    }

    public static AdManager3 getInstance() {
        return instance;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void requestAds() {
        Logger.log(TAG, "调用广告请求");
        tryRequest();
    }

    /**
     * Every check must pass in this order: initialized, no pending request, preference still at
     * its default -1, no unexpired cached ads, network connected. clearIfExpired runs before the
     * emptiness check, so an expired batch is dropped and counts as empty.
     */
    private void tryRequest() {
        if (!initialized) {
            return;
        }
        if (requesting) {
            Logger.log(TAG, "广告已请求还未收到结果，不请求广告");
            return;
        }
        if (requestInFlight) {
            return;
        }
        //付费订阅用户不再请求广告
        int subscribeState = AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1);
        // Any stored value other than -1 blocks requests here, while hasAds and getAds hide ads
        // only when the value is exactly 1.
        if (subscribeState != -1) {
            Logger.log(TAG, "订阅用户，不请求广告");
            return;
        }
        clearIfExpired();
        if (!ads.isEmpty()) {
            Logger.log(TAG, "广告未过期，不请求广告");
            return;
        }
        if (!NetworkUtil.isConnected(context)) {
            Logger.log(TAG, "没有网络，不请求广告");
            return;
        }
        startRequest();
    }

    /**
     * Both flags are set before loadAd, so a second requestAds during loading returns early.
     * requestTime is later subtracted from lastLoadTime in sendFillingStat.
     */
    private void startRequest() {
        requestInFlight = true;
        requesting = true;
        requestTime = System.currentTimeMillis();
        sendRequestStat();
        Logger.log(TAG, "联网请求广告");
        AdRequestManager.getInstance().loadAd(29, 1, false);
    }

    /**
     * Replaces the cached contents rather than appending. The lastLoadTime stamp starts the
     * 45-minute expiry window.
     */
    private void onLoadFinish(ArrayList<AdItem> ads) {
        Logger.log(TAG, "onLoadAdFinish");
        lastLoadTime = System.currentTimeMillis();
        if (this.ads == null) {
            this.ads = new ArrayList<AdItem>();
        } else {
            this.ads.clear();
        }
        this.ads.addAll(ads);
        sendFillingStat();
        if (listener != null) {
            listener.onAdsLoaded();
        } else {
            Logger.log(TAG, "mListener == null");
        }
    }

    //广告45分钟过期
    private boolean isExpired() {
        // 45 * 60 * 1000 = 2,700,000 ms. While lastLoadTime is 0 (never loaded, or after
        // clearAds), the difference is the whole current time, so the cache counts as expired.
        return System.currentTimeMillis() - lastLoadTime > 45 * 60 * 1000;
    }

    private void clearIfExpired() {
        if (isExpired() && ads != null) {
            Logger.log(TAG, "广告过期，清除广告");
            ads.clear();
        }

    }

    /**
     * Returns false when the preference is 1; otherwise it drops expired ads and reports whether
     * any remain.
     */
    public boolean hasAds() {
        //付费订阅用户无广告
        int subscribeState = AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1);
        if (subscribeState == 1) {
            Logger.log(TAG, "订阅用户，没有广告");
            return false;
        }
        clearIfExpired();
        return ads != null && !ads.isEmpty();
    }

    /**
     * Returns null when the preference is 1; otherwise it returns the internal list itself, so a
     * caller's changes to it alter the cache.
     */
    public ArrayList<AdItem> getAds() {
        //付费订阅用户无广告
        int subscribeState = AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1);
        if (subscribeState == 1) {
            Logger.log(TAG, "订阅用户，没有广告");
            return null;
        }
        Logger.log(TAG, "使用广告");
        clearIfExpired();
        return ads;
    }

    /**
     * Also resets lastLoadTime and both request flags, so a later requestAds can start a fresh
     * load even while one was pending.
     */
    public void clearAds() {
        Logger.log(TAG, "清除广告");
        ads.clear();
        lastLoadTime = 0;
        requesting = false;
        requestInFlight = false;
    }

    /**
     * Only events for module 29 are handled. The flags are cleared before the null check, so after
     * a failed load a new request is allowed. Each AdData becomes an AdItem via AdItemFactory,
     * using the event's module info.
     */
    public void onEventMainThread(AdLoadEvent event) {
        if (event.isForModule(29)) {
            requestInFlight = false;
            requesting = false;
            AdModuleInfoBean moduleInfoBean = event.getModuleInfo();
            ArrayList<AdData> data = event.getAdDataList();
            //广告请求失败
            if (data == null) {
                Logger.log(TAG, "广告请求失败");
                return;
            }
            Logger.log(TAG, "广告请求成功");
            ArrayList<AdItem> items = new ArrayList<AdItem>();
            for (AdData adData : data) {
                items.add(AdItemFactory.create(adData, moduleInfoBean));
            }
            onLoadFinish(items);
        }
    }

    public void onEventMainThread(UserSubscribedEvent event) {
        // If the preference is no longer -1 after the event, cached ads and pending flags are
        // dropped.
        int subscribeState = AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1);
        if (subscribeState != -1) {
            Logger.log(TAG, "用户订阅，清除广告");
            clearAds();
        }
    }

    private void sendRequestStat() {
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_request";
        bean.entrance = "2";
        StatsReporter.reportBean(bean);
    }

    private void sendFillingStat() {
        Logger.log(TAG, "联网请求广告");
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_filling";
        bean.entrance = "2";
        // tab follows the first item's type: native gives "1", banner or interstitial gives "2",
        // anything else gives "3"; an empty list leaves tab unset.
        if (ads != null && !ads.isEmpty()) {
            AdItem item = ads.get(0);
            if (item.isNativeAd()) {
                bean.tab = "1";
            } else if (item.isBannerAd() || item.isInterstitialAd()) {
                bean.tab = "2";
            } else {
                bean.tab = "3";
            }
        }
        // Whole seconds by integer division: a request at 10,000 ms loaded at 12,500 ms gives 2.
        long costTime = (lastLoadTime - requestTime) / 1000;
        bean.remark = String.valueOf(costTime);
        StatsReporter.reportBean(bean);
    }

    public interface LoadListener {
        void onAdsLoaded();
    }
}
