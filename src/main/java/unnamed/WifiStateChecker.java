package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiStateChecker {
    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }

    /** The hotspot state is a hidden WifiManager call; where it cannot be read it counts as off. */
    public static boolean isHotspotEnabled(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(manager);
        } catch (Throwable e) {
            return false;
        }
    }
}
