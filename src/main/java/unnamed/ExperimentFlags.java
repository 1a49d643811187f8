package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The app's experiment switches. No experiment server is reachable, so each keeps its default.
 */
public class ExperimentFlags {
    /** Usage access is checked through UsageStatsManager (Android 5.0 and later). */
    public static boolean useUsageStats = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    /** The older check, through the AppOps usage mode, where UsageStats is not used. */
    public static boolean useLegacyUsageCheck = false;
    public static boolean showNotificationManager = true;
    public static boolean hideNotificationManager = false;
    /** The notification guide shows as a toast-type window instead of an overlay. */
    public static boolean useToastWindow = false;
    private static boolean experimentActive;

    public static void init() {
        experimentActive = false;
    }

    public static boolean isExperimentActive() {
        return experimentActive;
    }

    /** The finish page's layout experiment. */
    public static boolean isEnabled() {
        return experimentActive;
    }

    /** The statistics SDK's flag: "1" for North America, else "0". */
    public static String getStatisticsFlag(Context context) {
        String country = getCountry(context);
        return "us".equals(country) || "ca".equals(country) ? "1" : "0";
    }

    /** The experiment flags sent with a static upload. */
    public static String getFlags(Context context) {
        return experimentActive ? "1" : "0";
    }

    /** The premium experiment this user is in, or null when none. */
    public static String getPremiumFlag(Context context) {
        return null;
    }

    /** True for users in China. */
    public static boolean isDomestic(Context context) {
        return "cn".equals(getCountry(context));
    }

    private static String getCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager != null ? manager.getSimCountryIso() : null;
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.US);
    }
}
