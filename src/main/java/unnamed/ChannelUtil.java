package unnamed;

import android.content.Context;

/**
 * Where this build and this install come from.
 */
public class ChannelUtil {
    /** The distribution channel this build was made for. */
    private static final String CHANNEL = "200";

    public static String getChannel(Context context) {
        return CHANNEL;
    }

    /** The installer's package name, or "" when unknown (e.g. installed over adb). */
    public static String getInstallSource(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer != null ? installer : "";
        } catch (Exception e) {
            return "";
        }
    }
}
