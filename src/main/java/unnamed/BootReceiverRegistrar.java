/*
 * Enables a receiver of this package by class name without killing the app. Any failure, such as
 * an unknown class, is logged and not thrown.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Makes sure the boot receiver declared in the manifest is enabled.
 */
public class BootReceiverRegistrar {

    public static void register(Context context, String receiverClassName) {
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, receiverClassName),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Logger.log("BootReceiverRegistrar", "register failed: " + e);
        }
    }
}
