package com.jiubang.commerce.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's entry point. There is no ad server: a load answers, on the main
 * thread, one plain placeholder ad of the SDK's own kind per requested slot, titled after its
 * module, or no fill while {@link #setNoFill} (or the system property adsdk.nofill) is on. Show
 * and click reports go to the log.
 */
public class AdSdkApi {
    private static final String TAG = "AdSdkApi";
    public static final int FAIL_NO_FILL = 1;

    /** Starts as the system property adsdk.nofill says (false when unset). */
    private static boolean noFill = Boolean.getBoolean("adsdk.nofill");
    private static int nextAdId = 1;

    public static void initSDK(Context context, String processName, String goId, String screenSize, String channel) {
        Log.i(TAG, "initSDK " + processName + " goid=" + goId + " screen=" + screenSize + " channel=" + channel);
    }

    /** The stand-in's switch: true makes every load answer no fill. */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    public static void loadAdBean(Context context, final int moduleId, final int count,
            final AdSdkManager.ILoadAdvertDataListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    listener.onAdFail(FAIL_NO_FILL);
                    return;
                }
                List<AdInfoBean> ads = new ArrayList<AdInfoBean>();
                for (int i = 0; i < count; i++) {
                    ads.add(new AdInfoBean(nextAdId++, "Ad for module " + moduleId, "A sample ad.", null, null, null));
                }
                listener.onAdInfoFinish(new AdModuleInfoBean(moduleId, AdModuleInfoBean.STYLE_NATIVE, ads));
            }
        });
    }

    public static void sdkAdShowStatistic(Context context, AdModuleInfoBean module, AdInfoBean ad) {
        Log.i(TAG, "show module=" + module.getModuleId() + " ad=" + ad.getAdId());
    }

    public static void sdkAdClickStatistic(Context context, AdModuleInfoBean module, AdInfoBean ad) {
        Log.i(TAG, "click module=" + module.getModuleId() + " ad=" + ad.getAdId());
    }
}
