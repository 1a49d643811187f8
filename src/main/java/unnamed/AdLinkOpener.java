/*
 * Static helpers shared across the app, grouped around four jobs: opening links and the store
 * page, package and process lookups, checking usage, notification and device-admin access, and
 * keeping the premium flag. The premium flag is an int in the shared PreferenceStore: 1 means
 * subscribed, and -1 or a missing value means not. refreshState sets the flag from whether a
 * subscription token is stored, and setPremiumState posts UserSubscribedEvent only when the value
 * changes. Most helpers take a Context. isCharging and openMarket use the application context
 * instead. The premium methods go through AppComponents, so AppComponents.init must run before
 * them.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dravabex.security.application.SecurityApplication;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.util.List;

/**
 * Device and app helpers: links and the market, package and process lookups, usage access,
 * device admin, the premium state and small statistics shortcuts.
 */
public class AdLinkOpener {
    /**
     * The value under this key is an int, never a boolean. isAdLinkBlocked reads it and
     * setPremiumState writes it. Renaming the key would leave the value already on devices unread.
     */
    public static final String KEY_PREMIUM_STATE = "key_gp_out_of_data";
    /**
     * Package name of the Google Play app. It is used both by the install check and by setPackage
     * in open.
     */
    private static final String MARKET_PACKAGE = "com.android.vending";

    /** The device-admin receiver that advanced protection activates. */
    public static class AdminReceiver extends DeviceAdminReceiver {
    }

    /**
     * Matches this process's pid against the running-process list. It returns null when there is
     * no ActivityManager, the list is null or no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * registerReceiver with a null receiver registers nothing and returns the last sticky
     * ACTION_BATTERY_CHANGED intent. A null intent or a missing status (-1) reads as not charging.
     * A full battery counts as charging.
     */
    public static boolean isCharging() {
        Intent battery = SecurityApplication.getAppContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * the "not installed" answer. Flags 0 request no extra data.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return isPackageInstalled(context, MARKET_PACKAGE);
    }

    /** The app's icon, or null when the package is not installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Opens a link: market links in Google Play where it is installed, others in a browser. */
    public static void open(Context context, String url, String referrer) {
        // A null or empty url does nothing, and no intent is started.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(referrer)) {
            url = url + (url.contains("?") ? "&" : "?") + "referrer=" + Uri.encode(referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only market links on a device with Google Play are pinned to that app. Other links go to
        // whatever handler the system picks.
        if (url.startsWith("market://") && isGooglePlayAvailable(context)) {
            intent.setPackage(MARKET_PACKAGE);
        }
        // NEW_TASK lets this start from a non-activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app can handle the link, the ActivityNotFoundException is logged and the
            // call returns quietly.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.log("AdLinkOpener", "no activity for " + url);
        }
    }

    /** Opens this app's page in the market. */
    public static void openMarket() {
        Context context = SecurityApplication.getAppContext();
        if (isGooglePlayAvailable(context)) {
            open(context, "market://details?id=" + context.getPackageName(), null);
        } else {
            open(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName(), null);
        }
    }

    /**
     * Usage access is judged by querying daily stats for the last hour. Only a non-null, non-empty
     * result counts as granted.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DateUtils.HOUR_IN_MILLIS, now);
        return stats != null && !stats.isEmpty();
    }

    /**
     * Checks the usage-stats app-op for this uid. Only MODE_ALLOWED counts, so MODE_DEFAULT or
     * MODE_IGNORED return false.
     */
    public static boolean hasLegacyUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Unlike open, this does not catch ActivityNotFoundException.
     */
    public static void openUsageAccessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The secure setting is one string of enabled listener components. A substring match on this
     * package name counts any listener component of this app.
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    /**
     * The same AdminReceiver component is used by the active check, the activation intent and the
     * removal, so those three stay consistent.
     */
    private static ComponentName getAdminComponent(Context context) {
        return new ComponentName(context, AdminReceiver.class);
    }

    public static boolean isAdvancedProtectionActive(Context context) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return manager != null && manager.isAdminActive(getAdminComponent(context));
    }

    /**
     * The caller starts this intent. The system screen then asks the user to grant admin rights to
     * AdminReceiver.
     */
    public static Intent getActivateIntent(Context context) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent(context));
        return intent;
    }

    /** The system's device-admin list, where the user deactivates the app. */
    public static Intent getDeactivateIntent(Context context) {
        // An explicit component in the system Settings app. This method does not check that the
        // component exists.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
        return intent;
    }

    public static void removeAdvancedProtection(Context context) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Nothing happens when the DevicePolicyManager service is unavailable.
        if (manager != null) {
            manager.removeActiveAdmin(getAdminComponent(context));
        }
    }

    /** Switches the charge locker's lock-screen display. */
    public static void setLockScreenDisplay(Context context, boolean enabled) {
        ChargeLockerAPI.setLockerSwitch(context, enabled);
    }

    /** True while the user is subscribed: ads and their links are off then. */
    public static boolean isAdLinkBlocked() {
        // A missing key reads as -1, so a fresh install is treated as not subscribed.
        return AppComponents.getInstance().getPreferenceStore().getInt(KEY_PREMIUM_STATE, -1) == 1;
    }

    /** Stores the premium state (1 subscribed, -1 not) and posts UserSubscribedEvent when it changes. */
    public static void setPremiumState(boolean premium) {
        PreferenceStore store = AppComponents.getInstance().getPreferenceStore();
        int state = premium ? 1 : -1;
        // Comparing before writing means a repeated call with the same state neither rewrites the
        // store nor posts UserSubscribedEvent.
        if (store.getInt(KEY_PREMIUM_STATE, -1) != state) {
            store.putInt(KEY_PREMIUM_STATE, state);
            SecurityApplication.postEvent(new UserSubscribedEvent());
        }
    }

    /** The premium state from the recorded subscription (BillingManager.recordPurchase). */
    public static void refreshState() {
        // Any non-empty stored token makes the state 1. A missing or empty token makes it -1.
        String token = AppComponents.getInstance().getPreferenceStore().getString("key_gp_subs_token", null);
        setPremiumState(!TextUtils.isEmpty(token));
    }

    /**
     * Thin forwarders to StatsReporter that add nothing of their own.
     */
    public static void reportOperation(String operateId) {
        StatsReporter.reportOperate(operateId);
    }

    public static void reportOperationEntrance(String operateId, String entrance) {
        StatsReporter.reportOperateWithEntrance(operateId, entrance);
    }
}
