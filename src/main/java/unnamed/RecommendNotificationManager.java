/*
 * Holds the set of package names stored as notification apps, cached as a map read from
 * BillingCache, and builds a selectable list of launchable apps. Every load and write runs on one
 * single-thread executor, one task at a time in submission order, and the map is replaced whole
 * rather than edited. Results reach callers on the main thread through a main-looper Handler.
 * Until a load finishes, containsApp reports false and getAppValue reports -1. When the preference
 * flag is unset, the set is seeded from a bundled list filtered to installed packages.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecommendNotificationManager {
	private static RecommendNotificationManager instance = null;

	private ExecutorService executor;
	private Handler handler;
	private BillingCache dataManager;
	// Written on the executor thread and read on the main thread.
	private volatile HashMap<String, Integer> notificationAppMap;

	private RecommendNotificationManager() {
		executor = Executors.newSingleThreadExecutor();
		handler = new Handler(Looper.getMainLooper());
		dataManager = AppComponents.getInstance().getBillingCache();
		notificationAppMap = null;
		initRecommendList();
	}

	public static RecommendNotificationManager getInstance() {
		if (instance == null) {
			instance = new RecommendNotificationManager();
		}
		return instance;
	}

	private void initRecommendList() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				boolean recommendAppsAdded = AppComponents.getInstance().getPreferenceStore().getBoolean(
						"key_has_add_recommend_notification_apps",
						false);
				// saveNotificationApps queues its own task behind this one, so the flag is stored
				// before the seeded map is loaded and the change event is posted.
				if (!recommendAppsAdded) {
					saveNotificationApps(readRecommendList());
					AppComponents.getInstance()
							.getPreferenceStore()
							.putBoolean("key_has_add_recommend_notification_apps",
									true);
				} else {
					notificationAppMap = dataManager.getNotificationApps();
				}
			}
		});
	}

	public boolean isLoaded() {
		return notificationAppMap != null;
	}

	public boolean containsApp(final String packageName) {
		return !isLoaded() ? false : notificationAppMap
				.containsKey(packageName);
	}

	public int getAppValue(final String packageName) {
		if (isLoaded()) {
			Integer value = notificationAppMap.get(packageName);
			// A package missing from the map also gives -1, the same as an unloaded map.
			return value != null ? value.intValue() : -1;

		}
		return -1;
	}

	public void loadAppList(final OnAppListLoadedListener listener) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final Context context = SecurityApplication.getAppContext();
				final List<ResolveInfo> resolveInfos = SecurityHelper
						.queryLaunchableApps(context);
				// Loads the map only when no earlier task has set it; otherwise the existing map
				// is reused.
				if (!isLoaded()) {
					notificationAppMap = dataManager.getNotificationApps();
				}
				final List<AppInfo> appList = new ArrayList<AppInfo>();
				for (ResolveInfo resolveInfo : resolveInfos) {
					String packageName = resolveInfo.activityInfo.packageName;
					// The app's own package is left out of the list.
					if (!packageName.equals(context.getPackageName())) {
						AppInfo app = new AppInfo();
						app.packageName = packageName;
						app.label = resolveInfo
								.loadLabel(
										SecurityApplication.getAppContext()
												.getPackageManager())
								.toString();
						app.selected = notificationAppMap.containsKey(packageName);
						appList.add(app);
					}
				}

				// Selected apps first, then by label
				Collections.sort(appList, new Comparator<Object>() {

					@Override
					public int compare(Object left, Object right) {
						return compareApps((AppInfo) left,
								(AppInfo) right);
					}

					public int compareApps(final AppInfo left,
							final AppInfo right) {
						if (left.selected == right.selected) {
							return left.label.compareToIgnoreCase(right.label);
						} else {
							// Selected apps sort before unselected ones, and ties go by label
							// ignoring case: selected "b", unselected "A" and selected "C" become
							// b, C, A.
							return left.selected ? -1 : 1;
						}
					}
				});

				// The listener runs on the main thread; a null listener is allowed and only skips
				// delivery.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onAppsLoaded(appList);
						}
					}
				});

			}
		});

	}

	public void saveNotificationApps(final List<String> packages) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				dataManager.addNotificationApps(packages);
				notificationAppMap = dataManager.getNotificationApps();
				// Posted from the executor thread after the map has been replaced.
				SecurityApplication.getEventBus().post(new NotificationAppsChangedEvent());
			}
		});

	}

	public void removeNotificationApp(final String packageName) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				dataManager.removeNotificationApp(packageName);
				notificationAppMap = dataManager.getNotificationApps();
				SecurityApplication.getEventBus().post(new NotificationAppsChangedEvent());
			}
		});
	}

	public List<String> readRecommendList() {
		Context context = SecurityApplication.getAppContext();
		List<String> actualApps = new ArrayList<String>();
		String[] apps = null;
		BufferedReader inputReader = null;
		try {
			inputReader = new BufferedReader(new InputStreamReader(context
					.getResources().openRawResource(
							R.raw.recommend_notification_list)));
			String line;
			StringBuffer buffer = new StringBuffer();

			while ((line = inputReader.readLine()) != null) {
				// Lines are joined with no separator, so only "||" splits names; a line break
				// alone doesn't separate two names.
				buffer.append(line);
			}
			// Package names are separated by "||"
			apps = buffer.toString().split("\\|\\|");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// If the resource couldn't be read, apps stays null and the result is an empty list; only
		// installed packages are kept.
		for (String app : apps != null ? apps : new String[0]) {
			if (AdLinkOpener.isPackageInstalled(context, app)) {
				actualApps.add(app);
			}
		}

		return actualApps;
	}
}
