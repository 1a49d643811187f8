/*
 * A lazily created singleton that asks AdSdkApi.loadAdBean for count ads of one module and reports
 * every answer as an AdLoadEvent on the app event bus. Subscribers use isForModule to pick out
 * their module. Each successful answer is remembered per module id. A later call with useCache
 * replays the remembered answer without contacting the SDK. Failures are not remembered and post
 * an event with null info and a null list. Nothing here clears the remembered answer; only a later
 * uncached load replaces it.
 */
package unnamed;

import android.util.SparseArray;

import com.dravabex.security.application.SecurityApplication;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;

import java.util.ArrayList;

/**
 * Loads ads of a module through the ad SDK and posts each answer, success or failure, as an
 * AdLoadEvent.
 */
public class AdRequestManager {
    private static final String TAG = "AdRequestManager";
    private static AdRequestManager instance;

    /**
     * Last successful AdModuleInfoBean per module id, written only in onAdInfoFinish.
     */
    private final SparseArray<AdModuleInfoBean> lastLoaded = new SparseArray<AdModuleInfoBean>();

    public static synchronized AdRequestManager getInstance() {
        if (instance == null) {
            instance = new AdRequestManager();
        }
        return instance;
    }

    /**
     * With useCache the module's last loaded answer is posted again when there is one.
     */
    public void loadAd(final int moduleId, int count, boolean useCache) {
        // The cache is used only when useCache is true. Without it a fresh SDK load always starts,
        // even if an answer is stored.
        AdModuleInfoBean cached = lastLoaded.get(moduleId);
        if (useCache && cached != null) {
            postLoaded(moduleId, cached);
            return;
        }
        // moduleId is final so both callbacks can tag their events with it.
        AdSdkApi.loadAdBean(SecurityApplication.getAppContext(), moduleId, count, new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(AdModuleInfoBean bean) {
                lastLoaded.put(moduleId, bean);
                postLoaded(moduleId, bean);
            }

            @Override
            public void onAdFail(int failReason) {
                Logger.log(TAG, "module " + moduleId + " failed: " + failReason);
                // Both fields are null on failure. That is how subscribers tell a failure apart
                // from a success with zero ads.
                SecurityApplication.getEventBus().post(new AdLoadEvent(moduleId, null, null));
            }
        });
    }

    /**
     * Wraps each AdInfoBean in an AdData, keeping the SDK's order. An empty info list posts an
     * empty, non-null list, which means success with no ads.
     */
    private void postLoaded(int moduleId, AdModuleInfoBean bean) {
        ArrayList<AdData> list = new ArrayList<AdData>();
        for (AdInfoBean info : bean.getAdInfoList()) {
            list.add(new AdData(info));
        }
        SecurityApplication.getEventBus().post(new AdLoadEvent(moduleId, bean, list));
    }
}
