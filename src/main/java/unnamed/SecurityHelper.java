package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Package and date helpers. */
public class SecurityHelper {
    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /** The apps the launcher lists (MAIN/LAUNCHER activities). */
    public static List<ResolveInfo> queryLaunchableApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** True while now is before the start of the given day ("yyyy-M-d"); false for a bad date. */
    public static boolean isBeforeDate(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date);
            return System.currentTimeMillis() < day.getTime();
        } catch (ParseException e) {
            return false;
        }
    }
}
