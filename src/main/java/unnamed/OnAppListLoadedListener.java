/*
 * Callback that RecommendNotificationManager.loadAppList invokes on the main thread with the
 * sorted apps.
 */
package unnamed;

import java.util.List;

public interface OnAppListLoadedListener {
    void onAppsLoaded(List<AppInfo> apps);
}
