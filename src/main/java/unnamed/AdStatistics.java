/*
 * Forwards show and click statistics for an AdItem to the ad SDK, together with the item's module
 * info. init must run first. Until then, and for items with no AdInfoBean, the calls are dropped.
 */
package unnamed;

import android.content.Context;

import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;

/**
 * Tells the ad SDK which of its ads were shown and clicked.
 */
public class AdStatistics {
    /**
     * Set once by init. It holds the application context, so the static field does not keep a
     * caller's activity alive.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void onShow(AdItem item) {
        AdInfoBean info = item.getAdInfo();
        // Skips both the report and any exception when init has not run or the item has no SDK ad
        // info.
        if (context != null && info != null) {
            AdSdkApi.sdkAdShowStatistic(context, item.getModuleInfo(), info);
        }
    }

    public static void onClick(AdItem item) {
        AdInfoBean info = item.getAdInfo();
        if (context != null && info != null) {
            AdSdkApi.sdkAdClickStatistic(context, item.getModuleInfo(), info);
        }
    }
}
