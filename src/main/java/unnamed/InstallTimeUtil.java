package unnamed;

import android.content.Context;

public class InstallTimeUtil {
    /** When this app was first installed; 0 if the package manager cannot tell. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }
}
