/*
 * Lists the lockable apps and stores which packages are locked. Both loaders build the list from
 * the package manager on the worker thread and then post the result to the main thread, where the
 * callback runs. The locked set is saved as one comma-joined string in the preference store and
 * read back into an ordered set.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.function.applock.model.bean.LockerGroup;
import com.dravabex.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The lockable apps (every launchable app but this one) and the set of locked packages, which is
 * kept in the app's store. Lists load on the worker thread; callbacks run on the main thread.
 */
public class LockerManager {
    /**
     * Holds the locked package names joined by commas, such as "a.b,c.d".
     */
    private static final String KEY_LOCKED_PACKAGES = "key_applock_locked_packages";
    private static LockerManager instance;

    public static synchronized LockerManager getInstance() {
        if (instance == null) {
            instance = new LockerManager();
        }
        return instance;
    }

    public void loadLockerGroup(final LockerCallback callback) {
        // Querying the package manager and loading labels is slow, so it runs off the main thread.
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                final LockerGroup group = new LockerGroup(queryLaunchableItems());
                // Hops back to the main thread so the callback can touch views.
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGroupLoaded(group);
                    }
                });
            }
        });
    }

    /** The installed apps among the recommended packages, in the recommended order. */
    public void loadRecommendedItems(final LockerCallback callback) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                List<LockerItem> all = queryLaunchableItems();
                final List<LockerItem> recommended = new ArrayList<LockerItem>();
                // The recommended order is the outer loop, so the result follows that order and
                // not the package manager's. A package with several launcher activities adds one
                // item per activity.
                for (String pkg : LockerHelper.getRecommendedPackages(SecurityApplication.getAppContext())) {
                    for (LockerItem item : all) {
                        if (item.getPackageName().equals(pkg)) {
                            recommended.add(item);
                        }
                    }
                }
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItemsLoaded(recommended);
                    }
                });
            }
        });
    }

    public void setLockedItems(LockerItem[] items) {
        // LinkedHashSet drops duplicate packages and keeps the first one's place. An empty array
        // stores "".
        Set<String> packages = new LinkedHashSet<String>();
        for (LockerItem item : items) {
            packages.add(item.getPackageName());
        }
        AppComponents.getInstance().getPreferenceStore().putString(KEY_LOCKED_PACKAGES, TextUtils.join(",", packages));
    }

    public Set<String> getLockedPackages() {
        String value = AppComponents.getInstance().getPreferenceStore().getString(KEY_LOCKED_PACKAGES, "");
        Set<String> packages = new LinkedHashSet<String>();
        // The empty check matters because "".split(",") gives {""}, which would put an empty name
        // in the set.
        if (!TextUtils.isEmpty(value)) {
            packages.addAll(Arrays.asList(value.split(",")));
        }
        return packages;
    }

    private List<LockerItem> queryLaunchableItems() {
        Context context = SecurityApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<LockerItem> items = new ArrayList<LockerItem>();
        // Each launcher activity becomes one item, so a package can appear more than once.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            // This app is left out, so it can never be locked.
            if (!pkg.equals(context.getPackageName())) {
                items.add(new LockerItem(new ComponentName(pkg, info.activityInfo.name),
                        String.valueOf(info.loadLabel(pm))));
            }
        }
        return items;
    }
}
