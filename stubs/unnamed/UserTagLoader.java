package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.jiubang.commerce.ad.manager.AdSdkManager;

/**
 * Stand-in for the ad SDK's user-tag request: there is no ad server, so every request answers
 * failure, on the main thread.
 */
public class UserTagLoader {
    public static final int FAIL_NO_SERVER = -1;

    public static void requestUserTags(Context context, boolean refresh, final AdSdkManager.IAdvertUserTagResultListener listener) {
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onAdRequestFail(FAIL_NO_SERVER);
            }
        });
    }
}
