/*
 * Raises a delayed alarm dialog when a checked package requests sensitive permissions. The keys of
 * permissionLabels decide which permissions count. The check reads the package's requested
 * permissions through PackageManager, keeps the listed ones and sorts them most-sensitive first
 * with PriorityComparator. It then requests an ad and starts a thread that waits 5 s before
 * opening PermissionAlarmDialogActivity. The permission-alarm setting in AlarmSettings gates both
 * public entry points, and in checkPermission the network state and the real-time protection
 * setting choose between the queued and the direct path. A single lazily created instance holds
 * the label map and the pending queue.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.function.permissionalarm.view.PermissionAlarmDialogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionAlarmManager {

    private static PermissionAlarmManager instance;
    /**
     * Used only by cachePermissionCheck, which drains and clears it within the same call.
     */
    private List<String> pendingPackages = new ArrayList<String>();
    /**
     * Maps each permission name to a string resource; its key set is also the set of permissions
     * that trigger an alarm.
     */
    private Map<String, Integer> permissionLabels = new HashMap<String, Integer>();

    private PermissionAlarmManager() {
        permissionLabels.put("android.permission.WRITE_CONTACTS", R.string.permission_name_write_contacts);
        permissionLabels.put("android.permission.CALL_PHONE", R.string.permission_name_call_phone);
        permissionLabels.put("android.permission.PROCESS_OUTGOING_CALLS", R.string.permission_name_outgoing_call);
        // The call-log permissions are registered only from API 16 on, so on older devices they
        // neither get a label nor trigger an alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionLabels.put("android.permission.WRITE_CALL_LOG", R.string.permission_name_write_call_log);
        }
        permissionLabels.put("android.permission.SEND_SMS", R.string.permission_name_send_sms);
        permissionLabels.put("android.permission.CAMERA", R.string.permission_name_camera);
        permissionLabels.put("android.permission.ACCESS_FINE_LOCATION", R.string.permission_name_location);
        permissionLabels.put("android.permission.READ_SMS", R.string.permission_name_read_sms);
        permissionLabels.put("android.permission.RECEIVE_SMS", R.string.permission_name_receive_sms);
        permissionLabels.put("android.permission.READ_CONTACTS", R.string.permission_name_read_contacts);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionLabels.put("android.permission.READ_CALL_LOG", R.string.permission_name_read_call_log);
        }
        permissionLabels.put("android.permission.GET_ACCOUNTS", R.string.permission_name_get_account);
        permissionLabels.put("android.permission.INTERNET", R.string.permission_name_internet);
    }


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PermissionAlarmManager getInstance() {
        if (instance == null) {
            instance = new PermissionAlarmManager();
        }
        return instance;
    }


    /**
     * Returns null for a permission that is not a key of the map; otherwise it resolves the label
     * through the application context.
     */
    public String getPermissionLabel(String permission) {
        Integer label = permissionLabels.get(permission);
        if (label == null) {
            return null;
        } else {
            return SecurityApplication.getAppContext().getResources().getString(label);
        }
    }

    /**
     * A lower number means more sensitive: 1 for write, call and send; 2 for read, location,
     * camera and accounts; 3 for internet; 4 for anything else. permission must not be null.
     */
    public static int getPermissionPriority(String permission) {

        if (permission.equals("android.permission.CALL_PHONE") ||

                permission.equals("android.permission.WRITE_CONTACTS") ||

                permission.equals("android.permission.PROCESS_OUTGOING_CALLS") ||

                permission.equals("android.permission.WRITE_CALL_LOG") ||

                permission.equals("android.permission.SEND_SMS")) {
            return 1;
        }
        //permission second level
        else if (permission.equals("android.permission.CAMERA") ||

                permission.equals("android.permission.ACCESS_FINE_LOCATION") ||

                permission.equals("android.permission.READ_SMS") ||

                permission.equals("android.permission.RECEIVE_SMS") ||

                permission.equals("android.permission.READ_CONTACTS") ||

                permission.equals("android.permission.READ_CALL_LOG") ||

                permission.equals("android.permission.GET_ACCOUNTS")) {
            return 2;
        } else if (permission.equals("android.permission.INTERNET"))
            return 3;
        else
            return 4;
    }

    /**
     * Reads the setting from AppComponents on each call and logs it.
     */
    public boolean isPermissionAlarmEnabled() {

        AlarmSettings settings = AppComponents.getInstance().getAlarmSettings();
        Logger.log("PermissionAlarmManager", (new StringBuilder()).append("isPermissionAlarmSettingEnabled ").append(settings.isPermissionAlarmEnabled()).toString());
        return settings.isPermissionAlarmEnabled();
    }

    private boolean isRealTimeProtectionEnabled() {

        AlarmSettings settings = AppComponents.getInstance().getAlarmSettings();
        Logger.log("PermissionAlarmManager", (new StringBuilder()).append("isOpenRealTimeProtectionEnabled ").append(settings.isRealTimeProtectionEnabled()).toString());
        return settings.isRealTimeProtectionEnabled();
    }


    public void checkPermission(String packageName) {
        Logger.log("PermissionAlarmManager", (new StringBuilder()).append("checkPermission ").append(packageName).toString());
        if (isPermissionAlarmEnabled()) {
            // When online with real-time protection on, the package is queued and an ad requested
            // before the queue is checked. Otherwise it is checked and alarmed on at once.
            if (isNetworkConnected() && isRealTimeProtectionEnabled()) {
                cachePermissionCheck(packageName);
            } else {
                checkPermissionNow(packageName);
            }
        }
    }

    /**
     * Skips the network and real-time branch and always checks at once when the alarm is enabled.
     */
    public void checkPermissionIfEnabled(String packageName) {
        if (isPermissionAlarmEnabled()) {
            checkPermissionNow(packageName);
        }
    }


    /**
     * A package that cannot be found is logged and produces no dialog.
     */
    private void checkPermissionNow(String packageName) {

        Logger.log("PermissionAlarmManager", (new StringBuilder()).append("checkPermissionNow ").append(packageName).toString());
        ArrayList<String> alarmPermissions = new ArrayList<String>();
        PackageInfo packageInfo = null;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            packageInfo = SecurityApplication.getAppContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
            // requestedPermissions is null when the package requests no permissions.
            if (permissions != null && permissions.length > 0) {
                int perNum = permissions.length;
                for (int i = 0; i < perNum; ++i) {
                    String permission = permissions[i];
                    // Each matching entry is kept in the package's declared order until
                    // showAlarmDialog sorts the list.
                    if (isAlarmPermission(permission)) {
                        alarmPermissions.add(permission);
                    }
                }
                // A package with no alarm permission produces nothing, not even an ad request.
                if (alarmPermissions.size() > 0) {
                    showAlarmDialog(packageName, alarmPermissions);
                }
            }
        }
    }


    private void showAlarmDialog(String pkg, ArrayList<String> permissionList) {

        // Sorts the given list in place, so the dialog thread receives it ordered;
        // Collections.sort is stable, so equal priorities keep their declared order. Example:
        // [CAMERA, INTERNET, SEND_SMS] becomes [SEND_SMS, CAMERA, INTERNET].
        Collections.sort(permissionList, new PriorityComparator());
        // The joined text is used only for the log line below.
        StringBuilder sb = new StringBuilder();
        if (permissionList.size() > 0) {
            for (Iterator<String> itr = permissionList.iterator(); itr.hasNext(); ) {
                String permission = itr.next();
                sb.append((new StringBuilder()).append(permission).append("\r\n").toString());
            }
        }
        // The ad request is made first; the dialog follows after DelayedAlarmDialog's 5 s wait.
        AdManager.getInstance().requestAd();
        (new Thread(new DelayedAlarmDialog(pkg, permissionList))).start();
        Logger.log("PermissionAlarmManager", (new StringBuilder()).append("showAlarmDialog ").append(sb.toString()).toString());
    }


    /**
     * A linear scan of the label keys, giving the same result as
     * permissionLabels.containsKey(perm); perm must be non-null because equals is called on it.
     */
    private boolean isAlarmPermission(String perm) {
        Set<String> set = permissionLabels.keySet();
        Iterator<String> itr = set.iterator();
        boolean isAlarmPermission = false;
        while (true) {
            if (!itr.hasNext()) {
                return isAlarmPermission;
            }
            if (perm.equals(itr.next())) {
                isAlarmPermission = true;
                break;
            }
        }
        return isAlarmPermission;
    }


    /**
     * Queues the package, requests an ad, then checks every queued package at once and empties the
     * queue; each package that alarms also goes through showAlarmDialog's own ad request.
     */
    private void cachePermissionCheck(String packageName) {
        Logger.log("PermissionAlarmManager", (new StringBuilder()).append("cachePermissionCheck ").append(packageName).toString());
        pendingPackages.add(packageName);
        AdManager.getInstance().requestAd();
        for (String pkg : pendingPackages) {
            checkPermissionNow(pkg);
        }
        pendingPackages.clear();
    }


    private boolean isNetworkConnected() {
        ConnectivityManager conn = (ConnectivityManager) SecurityApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }


    // Compare permission priority

    static final class PriorityComparator implements Comparator {

        /**
         * Private, yet the enclosing class can still construct it, as showAlarmDialog does.
         */
        private PriorityComparator() {

        }


        /**
         * Raw Comparator, so both arguments are cast to String; any other element type throws
         * ClassCastException.
         */
        public int compare(Object obj1, Object obj2) {
            String first = (String) obj1;
            String second = (String) obj2;
            return comparePriority(first, second);
        }


        /**
         * Orders by ascending priority number, so the most sensitive permissions come first;
         * CAMERA (2) against SEND_SMS (1) returns 1, placing SEND_SMS earlier.
         */
        public int comparePriority(String first, String second) {

            int i = PermissionAlarmManager.getPermissionPriority(first);
            int j = PermissionAlarmManager.getPermissionPriority(second);
            byte result;
            if (i < j) {
                result = -1;
            } else {
                if (i > j) {
                    return 1;
                } else {
                    result = 0;
                }
            }
            return result;
        }

    }


    // Delayed alert dialog
    static final class DelayedAlarmDialog implements Runnable {

        private String packageName;
        private ArrayList<String> permissions;


        /**
         * Keeps a reference to the list rather than a copy; showAlarmDialog does not change it
         * after starting the thread.
         */
        public DelayedAlarmDialog(String packageName, ArrayList<String> permissions) {
            this.packageName = packageName;
            this.permissions = permissions;
        }


        /**
         * Runs on its own thread and sleeps 5 s; an interrupt only cuts the wait short, and the
         * dialog activity still starts.
         */
        public void run() {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            PermissionAlarmDialogActivity.start(packageName, permissions);
        }
    }
}
