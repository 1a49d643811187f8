/*
 * Keeps one process-wide cache of loaded ads and decides when to fetch more. initialize builds the
 * instance, but it stays inert until an AdManagerInitedEvent arrives and setUp subscribes it to
 * the event bus. requestAd runs loadAdIfNeeded, which sends at most one request at a time through
 * AdRequestManager. The result comes back as an AdLoadEvent, is turned into AdItems, reported, and
 * published as an AdListEvent by refreshAds. hasAds and getAds drop expired ads before answering,
 * and markDestroyed or clearAds empty the cache and release NativeAd views.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public class AdManager {

    public static final String TAG = AdManager.class.getSimpleName();

    private static AdManager instance;

    private Context appContext;
    private ArrayList<AdItem> ads;

    /**
     * Set when a request goes out; reportAdFilling reports loadTime minus this, in whole seconds.
     */
    private long requestTime;
    /**
     * Stamp of the last result; clearAds sets it to 0, which makes isAdExpired true.
     */
    private long loadTime;
    /**
     * requested and awaitingResult are set together in doRequestAd and cleared together by a
     * module-31 AdLoadEvent or by clearAds outside adSource 2; either one blocks a new request.
     */
    private boolean requested = false;
    private boolean awaitingResult;
    private boolean initialized = false;
    /**
     * While true, incoming results are dropped and refreshAds posts nothing; requestAd and setUp
     * reset it.
     */
    private boolean destroyed;

    private int adSource = 0;

    /**
     * Registers a one-shot subscriber that unregisters itself on the first AdManagerInitedEvent
     * and then calls setUp; until then initialized is false and loadAdIfNeeded returns at once.
     */
    private AdManager(Context context) {
        appContext = context.getApplicationContext();
        ads = new ArrayList<AdItem>();
        SecurityApplication.getEventBus().register(new EventSubscriber<AdManagerInitedEvent>() {

            @Override
            public void onEventMainThread(AdManagerInitedEvent event) {
                Logger.log(TAG, "register AdManagerInitedEvent");
                SecurityApplication.getEventBus().unregister(this);
                setUp();
            }
        });
    }

    private void setUp() {
        Logger.log(TAG, "init");
        // Subscribes this manager, whose onEventMainThread overloads take AdLoadEvent and
        // UserSubscribedEvent, plus the click listener.
        SecurityApplication.getEventBus().register(this);
        SecurityApplication.getEventBus().register(adEventListener);
        initialized = true;
        destroyed = false;
    }

    /**
     * Replaces any earlier instance; getInstance returns null until this has run.
     */
    public static void initialize(Context context) {
        instance = new AdManager(context);
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void requestAd() {
        Logger.log(TAG, "调用广告请求");
        loadAdIfNeeded();
        destroyed = false;
    }

    /**
     * Any one of these stops the request, checked in order: not set up, a request in flight,
     * key_gp_out_of_data holding any value other than -1, unexpired ads still cached, or no
     * network.
     */
    private void loadAdIfNeeded() {
        if (!initialized) {
            return;
        }
        if (awaitingResult) {
            Logger.log(TAG, "广告已请求还未收到结果，不请求广告");
            return;
        }
        if (requested) {
            return;
        }
        if (AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) != -1) {
            Logger.log(TAG, "订阅用户，不请求广告");
            return;
        }
        // Expiry is applied first so a stale cache does not block a fresh request.
        clearExpiredAds();
        if (!ads.isEmpty()) {
            Logger.log(TAG, "广告未过期，不请求广告");
            return;
        }

        if (!NetworkUtil.isConnected(appContext)) {
            Logger.log(TAG, "没有网络，不请求广告");
            return;
        }

        doRequestAd();
    }

    /**
     * Flags are set before loadAd so a second requestAd during the load is turned away.
     */
    private void doRequestAd() {
        requested = true;
        awaitingResult = true;
        requestTime = System.currentTimeMillis();
        reportAdRequest();
        Logger.log(TAG, "联网请求广告");
        AdRequestManager.getInstance().loadAd(31, 1, false);
    }

    /**
     * Replaces rather than appends, and stamps loadTime, restarting the expiry clock;
     * reportAdFilling runs after the list is filled because it reads the first ad.
     */
    private void handleLoadedAds(ArrayList<AdItem> newAds) {
        Logger.log(TAG, "onLoadAdFinish");
        loadTime = System.currentTimeMillis();
        if (ads == null) {
            ads = new ArrayList<AdItem>();
        }
        else {
            ads.clear();
        }
        ads.addAll(newAds);
        reportAdFilling();
        refreshAds();
    }

    /**
     * Lifetime depends only on the first ad: 2 hours for isNativeAd or isAdMobNativeAd, 12 hours
     * for big-image, 45 minutes otherwise or when empty. Example: a native ad loaded 90 minutes
     * ago is 5,400,000 ms old, under 7,200,000, so it is kept.
     */
    private boolean isAdExpired() {
        final long oneMin = 1000 * 60;
        long max = oneMin * 45;

        if (ads != null && !ads.isEmpty()) {
            AdItem adItem = ads.get(0);
            if (adItem.isNativeAd() || adItem.isAdMobNativeAd()) {
                max = oneMin * 60 * 2;
            }
            else if (adItem.isBigImageAd()) {
                max = oneMin * 60 * 12;
            }
        }
        return System.currentTimeMillis() - loadTime > max;
    }

    private void clearExpiredAds() {
        if (isAdExpired() && ads != null) {
            Logger.log(TAG, "广告过期，清除广告");
            ads.clear();
        }
    }

    /**
     * Reading also prunes: an expired cache is emptied here. Only the value 1 of
     * key_gp_out_of_data hides ads.
     */
    public boolean hasAds() {
        // only return true when it's not expired.
        if (AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) == 1) {
            Logger.log(TAG, "订阅用户，没有广告");
            return false;
        }
        clearExpiredAds();
        return !((ads == null) || ads.isEmpty());
    }

    /**
     * Returns the cached list itself, so callers see later clears; null when key_gp_out_of_data is
     * 1.
     */
    public ArrayList<AdItem> getAds() {
        if (AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) == 1) {
            Logger.log(TAG, "订阅用户，没有广告");
            return null;
        }
        Logger.log(TAG, "使用广告");
        clearExpiredAds();
        return ads;
    }

    private void reportAdRequest() {
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_request";
        bean.entrance = "2";
        StatsReporter.reportBean(bean);
    }

    /**
     * Both flags reset before the list is checked, so a failed or discarded result still allows
     * the next request.
     */
    public void onEventMainThread(AdLoadEvent event) {
        if (!event.isForModule(31)) {
            return;
        }
        requested = false;
        awaitingResult = false;
        AdModuleInfoBean moduleInfo = event.getModuleInfo();
        ArrayList<AdData> adDataList = event.getAdDataList();

        if (adDataList != null) {
            Logger.log(TAG, "广告请求成功");
            if (destroyed) {
                Logger.log(TAG, "界面已Destroy，忽略本条广告");
                return;
            }

            // Each AdData becomes an AdItem with the event's module info; an empty list still
            // replaces the cache with nothing.
            ArrayList<AdItem> adList = new ArrayList<AdItem>();
            for (AdData adData : adDataList) {
                adList.add(AdItemFactory.create(adData, moduleInfo));
            }
            handleLoadedAds(adList);
        }
        else {
            Logger.log(TAG, "广告请求失败");
        }
    }

    public void onEventMainThread(UserSubscribedEvent event) {
        if (AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) != -1) {
            Logger.log(TAG, "用户订阅，清除广告");
            clearAds();
        }
    }

    /**
     * tab is 1 for big-image, 2 for native, 3 otherwise, judged by the first ad, and left unset on
     * an empty list. remark is whole seconds: 3,500 ms gives "3".
     */
    private void reportAdFilling() {
        Logger.log(TAG, "联网请求广告");
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_filling";
        bean.entrance = "2";

        if (ads != null && !ads.isEmpty()) {
            AdItem adItem = ads.get(0);
            if (adItem.isBigImageAd()) {
                bean.tab = "1";
            }
            else if (adItem.isNativeAd() || adItem.isAdMobNativeAd()) {
                bean.tab = "2";
            }
            else {
                bean.tab = "3";
            }
        }
        bean.remark = String.valueOf((loadTime - requestTime) / 1000);
        StatsReporter.reportBean(bean);
    }

    /**
     * Every cached ad whose id matches the clicked id is passed to AdViewBinder.handleAdClick.
     */
    private final EventSubscriber<AdClickEvent> adEventListener = new EventSubscriber<AdClickEvent>() {

        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (ads != null) {
                for (AdItem ad : ads) {
                    if (ad != null && ad.getAdId() == event.getAdId()) {
                        AdViewBinder.handleAdClick(SecurityApplication.getAppContext(), ad);
                    }
                }
            }
        }
    };

    /**
     * Setting destroyed first means results still in flight are ignored too.
     */
    public void markDestroyed() {
        destroyed = true;
        clearAds();
    }

    /**
     * Unregisters each NativeAd's view first. With adSource 2 the work goes to AltAdManager and
     * this list and flags stay; otherwise the list empties and loadTime 0 makes the next check see
     * the cache as expired.
     */
    public void clearAds() {

        if (ads != null) {
            for (AdItem ad : ads) {
                NativeAd nativead = ad.getNativeAd();
                if (nativead != null) {
                    nativead.unregisterView();
                }
            }
        }

        if (adSource == 2) {
            AltAdManager.getInstance().unregisterAds();
            AltAdManager.getInstance().clearAds();
        }
        else {
            Logger.log(TAG, "清除广告");
            ads.clear();
            loadTime = 0;
            awaitingResult = false;
            requested = false;
        }
    }

    /**
     * Prefers this manager's unexpired ads (adSource 1), else AltAdManager's (adSource 2). In the
     * second case the field then holds a copy of that manager's list, so clearing this one leaves
     * that manager's ads alone.
     */
    public void refreshAds() {
        if (destroyed) {
            return;
        }

        if (AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) == -1) {
        }

        if (!getInstance().hasAds()) {
        }

        if (getInstance().hasAds()) {

            ads = getInstance().getAds();
            adSource = 1;
            postAdList();

        }
        else if (AltAdManager.getInstance().hasAds()) {

            ads = new ArrayList<AdItem>(AltAdManager.getInstance().getAds());
            adSource = 2;
            postAdList();
        }
    }

    /**
     * Subscribers receive the field's list object itself.
     */
    private void postAdList() {
        if (ads != null) {
            SecurityApplication.getEventBus().post(new AdListEvent(ads));
        }
    }
}
