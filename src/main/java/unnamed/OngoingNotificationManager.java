/*
 * Keeps a persistent status notification in step with app state through a lazily created singleton
 * registered on the event bus. Each onEventMainThread handler updates one piece of state and then
 * calls updateNotification. updateNotification rebuilds the whole RemoteViews from those fields
 * and reposts it under a single id, replacing the earlier one. While the notification is disabled,
 * the fields still change, so enabling it later shows the current state. For some ABTest user
 * groups, the constructor also schedules two alarm broadcasts and registers a receiver for them.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.dravabex.security.MainActivity;
import com.dravabex.security.R;
import com.dravabex.security.abtest.ABTest;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.wifi.WifiScanActivity;

import java.util.Date;

public class OngoingNotificationManager {
	private static OngoingNotificationManager instance;
	/**
	 * Instance field initializers run in declaration order before the constructor body, so context
	 * is set before the notificationManager initializer further down reads it.
	 */
	private final Context context = SecurityApplication.getAppContext();
	private boolean isDanger;
	private boolean wifiProtectionOn;
	private boolean isWarningShown;
	/**
	 * Previous level from LevelChangedEvent; 0 means none has been seen yet, which suppresses the
	 * warning for the first reading.
	 */
	private int lastLevel;

	private boolean isEnabled;

	private OngoingNotificationManager() {
		isDanger = false;
		wifiProtectionOn = false;
		isWarningShown = false;
		lastLevel = 0;
		isEnabled = false;
		SecurityApplication.getEventBus().register(this);
		// The saved setting decides isEnabled; the service controller is only resumed here, while
		// switch events start and stop it.
		isEnabled = AppComponents.getInstance().getAlarmSettings().isOngoingNotificationEnabled();
		if (isEnabled) {
			OngoingServiceController.getInstance().resume();
		}

		// The policy counts as active when key_gp_out_of_data holds any stored value; a missing
		// key reads as the default -1 and means inactive.
		boolean isOutOfDataPolicy = (AppComponents.getInstance().getPreferenceStore()
				.getInt("key_gp_out_of_data", -1) != -1);
		ABTest abTest = ABTest.getInstance();
		if (!isOutOfDataPolicy
				&& (abTest.isEastSouthAsiaUser() || abTest.isHKAndTWUser())) {

			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// Request code 0 is shared with the final alarm intent below, but the two intents
			// differ in action, so they remain separate PendingIntents.
			PendingIntent saleIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("com.dravabex.security.function.SALE_NOTIFICATION"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			long timeToTrigger = 0;
			if (abTest.isEastSouthAsiaUser() && SecurityHelper.isBeforeDate("2016-8-4")) {
				timeToTrigger = new Date(116, 7, 5, 15, 0).getTime();
			} else if (abTest.isHKAndTWUser()
					&& SecurityHelper.isBeforeDate("2016-8-3")) {
				timeToTrigger = new Date(116, 7, 4, 15, 0).getTime();
			} else {
				PackageManager packageMgr = SecurityApplication.getAppContext()
						.getPackageManager();
				long timestamp = System.currentTimeMillis();
				try {
					PackageInfo info = packageMgr.getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0);
					timestamp = info.firstInstallTime;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 15:00 on the day after installation
				Date date = new Date(timestamp);
				// Date normalizes overflow, so adding a day to the last day of a month rolls into
				// the next month; milliseconds from the base time are kept because only the
				// seconds are zeroed.
				date.setDate(date.getDate() + 1);
				date.setHours(15);
				date.setMinutes(0);
				date.setSeconds(0);
				timeToTrigger = date.getTime();

			}
			// AlarmManager cancels any alarm already set with an equal PendingIntent, so
			// constructing the manager again replaces this alarm instead of adding a second one.
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeToTrigger, saleIntent);

			PendingIntent finalSaleIntent = PendingIntent.getBroadcast(context,
					0, new Intent(
							"com.dravabex.security.function.FINAL_SALE_NOTIFICATION"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			if (abTest.isEastSouthAsiaUser()) {
				alarmManager
						.set(AlarmManager.RTC_WAKEUP, new Date(116, 7, 19, 15, 0)
								.getTime(), finalSaleIntent);
			} else if (abTest.isHKAndTWUser()) {
				alarmManager.set(AlarmManager.RTC_WAKEUP,
						new Date(116, 7, 11, 15, 0).getTime(), finalSaleIntent);
			}
			// Registered on the application context at runtime, so these broadcasts are received
			// only while this process is alive.
			SaleReceiver saleReceiver = new SaleReceiver();
			context.registerReceiver(saleReceiver, new IntentFilter(
					"com.dravabex.security.function.SALE_NOTIFICATION"));
			context.registerReceiver(saleReceiver, new IntentFilter(
					"com.dravabex.security.function.FINAL_SALE_NOTIFICATION"));
		}

	}

	class SaleReceiver extends BroadcastReceiver {
		private SaleReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ABTest abTest = ABTest.getInstance();
			// The policy is checked again at delivery time, so a policy stored after scheduling
			// still blocks handling.
			boolean isOutOfDataPolicy = (AppComponents.getInstance().getPreferenceStore()
					.getInt("key_gp_out_of_data", -1) != -1);

			if (isOutOfDataPolicy) {
				return;
			}

			if (action
					.equals("com.dravabex.security.function.SALE_NOTIFICATION")) {

			} else if (action
					.equals("com.dravabex.security.function.FINAL_SALE_NOTIFICATION")) {

			}
		}

	}

	/**
	 * Synchronized so concurrent first calls build one instance, since construction registers on
	 * the event bus and sets alarms.
	 */
	synchronized static public OngoingNotificationManager getInstance() {
		if (instance == null) {
			instance = new OngoingNotificationManager();
		}
		return instance;
	}

	public void updateNotification() {
		// When disabled, nothing is rebuilt, but the event handlers have still recorded the new
		// state.
		if (!isEnabled) {
			return;
		}

		String packageName = context.getPackageName();
		RemoteViews view = new RemoteViews(packageName,
				R.layout.notification_ongoing);
		if (getTextColorStyle() == Color.BLACK) {
			view.setTextColor(R.id.tv_title1,
					context.getResources().getColor(R.color.common_dialog_title));
		} else {
			view.setTextColor(R.id.tv_title1,
					context.getResources().getColor(R.color.white));
		}
		if (AppComponents.getInstance().getAlarmSettings().isVirusProtectionEnabled()) {
			view.setTextViewText(R.id.tv_title1,
					context.getString(R.string.ongoing_notification_virus_on));
			if (isDanger) {
				view.setImageViewResource(R.id.iv_icon1,
						R.drawable.notification_danger_icon);
				view.setTextColor(R.id.tv_desc1, context.getResources()
						.getColor(R.color.danger_deep));
				view.setTextViewText(
						R.id.tv_desc1,
						context.getString(R.string.ongoing_notification_virus_danger));
			} else {
				view.setImageViewResource(R.id.iv_icon1,
						R.drawable.notification_safe_icon);
				view.setTextColor(R.id.tv_desc1, context.getResources()
						.getColor(R.color.safe_deep));
				view.setTextViewText(R.id.tv_desc1,
						context.getString(R.string.ongoing_notification_virus_safe));
			}
		} else {
			// With virus protection off, the disabled icon, the danger colour and the disabled
			// texts show regardless of isDanger.
			view.setImageViewResource(R.id.iv_icon1,
					R.drawable.notification_disabled_icon);
			view.setTextViewText(R.id.tv_title1,
					context.getString(R.string.ongoing_notification_virus_off));
			view.setTextColor(R.id.tv_desc1, context.getResources()
					.getColor(R.color.danger_deep));

			view.setTextViewText(R.id.tv_desc1, context
					.getString(R.string.ongoing_notification_virus_disabled));
		}

		// The Wi-Fi badge shows only when WifiProtection is enabled and the last WifiStatusEvent
		// reported protection on.
		if (WifiProtection.getInstance().isEnabled()) {
			if (wifiProtectionOn) {
				view.setViewVisibility(R.id.iv_status_icon2, View.VISIBLE);
			} else {
				view.setViewVisibility(R.id.iv_status_icon2, View.GONE);
			}
		} else {
			view.setViewVisibility(R.id.iv_status_icon2, View.GONE);
		}

		if (isWarningShown) {
			view.setViewVisibility(R.id.iv_status_icon3, View.VISIBLE);
		} else {
			view.setViewVisibility(R.id.iv_status_icon3, View.GONE);
		}

		Intent virusScanIntent = new Intent(context, MainActivity.class);
		virusScanIntent.putExtra("ongoing-notification",
				true);
		virusScanIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request codes 1 and 3 both target MainActivity and differ only in extras, which
		// PendingIntent matching ignores. The distinct codes keep FLAG_UPDATE_CURRENT from merging
		// the two into one intent carrying the last extras.
		PendingIntent pendScanIntent = PendingIntent.getActivity(context, 1,
				virusScanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.rl_content1, pendScanIntent);

		Intent wifiScanIntent = new Intent(context, WifiScanActivity.class);
		wifiScanIntent.putExtra("ongoing-notification",
				true);
		// The stack is built from WifiScanActivity's declared parents, so Back from the opened
		// screen goes to its parent.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(WifiScanActivity.class);
		stackBuilder.addNextIntent(wifiScanIntent);
		PendingIntent pendWifiScanIntent = stackBuilder.getPendingIntent(2,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.rl_content2, pendWifiScanIntent);

		Intent scanVirusIntent = new Intent(context, MainActivity.class);
		scanVirusIntent.putExtra("scan-virus", true);
		scanVirusIntent.putExtra("ongoing-notification",
				true);
		scanVirusIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendScanVirusIntent = PendingIntent.getActivity(context, 3,
				scanVirusIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.rl_content3, pendScanVirusIntent);

		Notification.Builder builder = new Notification.Builder(context);
		// Because the notification is ongoing and not auto-cancelled, it can't be swiped away and
		// stays after a tap. The content intent only sends an "empty" broadcast, so taps outside
		// the three rows open no screen.
		builder.setAutoCancel(false)
				.setOngoing(true)
				.setSmallIcon(R.drawable.notification_ongoing_icon)
				.setContent(view)
				.setContentIntent(
						PendingIntent.getBroadcast(context, 0, new Intent("empty"), PendingIntent.FLAG_UPDATE_CURRENT));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setVisibility(Notification.VISIBILITY_PRIVATE);
		}
		Notification notification = builder.getNotification();
		notificationManager.notify(500, notification);
	}

	public void cancelNotification() {
		notificationManager.cancel(500);
	}

	/**
	 * Returns BLACK or WHITE rather than the actual colour; a missing attribute reads as
	 * TRANSPARENT (0) and yields BLACK.
	 */
	public static int getTextColorStyle() {
		final int[] sAppearanceValueAttrs = {
				android.R.attr.textColor
		};

		int titleColor;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedArray a = SecurityApplication.getAppContext().obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title, sAppearanceValueAttrs);
			titleColor = a.getColor(0, Color.TRANSPARENT);
			a.recycle();
		} else {
			TypedArray a = SecurityApplication.getAppContext().obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent_Title, sAppearanceValueAttrs);
			titleColor = a.getColor(0, Color.TRANSPARENT);
			a.recycle();
		}
		// Dark system title text means a light background
		if ((titleColor & 0x00ffffff) < 0x007fffff) {
			// Alpha is masked off and the packed RGB value is compared, so the red byte weighs
			// most: 0x202020 gives BLACK, while 0xFFFFFF and 0x800000 both give WHITE.
			return Color.BLACK;
		} else {
			return Color.WHITE;
		}
	}
	NotificationManager notificationManager = (NotificationManager) context
	.getSystemService(Context.NOTIFICATION_SERVICE);

	public void onEventMainThread(OngoingNotificationSwitchEvent event) {
		isEnabled = event.isEnabled();
		if (event.isEnabled()) {
			OngoingServiceController.getInstance().start();
			updateNotification();
		} else {
			OngoingServiceController.getInstance().stop();
			cancelNotification();
		}
	}


	public void onEventMainThread(NotificationUpdateEvent event) {
		updateNotification();
	}

	public void onEventMainThread(AppScannedEvent event) {
		// A dangerous result only ever sets isDanger; only a type 0 scan with no threats or a
		// ThreatsClearedEvent clears it.
		if (ThreatLevels.isDangerous(event.scanResult.getThreatLevel())) {
			isDanger = true;
		}
		updateNotification();
	}

	public void onEventMainThread(ScanCompletedEvent event) {
		if (event.getScanType() == 0) {
			if (event.getThreatCount() > 0) {
				isDanger = true;
			} else {
				isDanger = false;
			}
		}
		updateNotification();
	}

	public void onEventMainThread(ThreatsClearedEvent event) {
		isDanger = false;
		updateNotification();
	}

	public void onEventMainThread(WifiStatusEvent event) {
		wifiProtectionOn = event.isEnabled();
		updateNotification();
	}

	public void onEventMainThread(LevelChangedEvent event) {
		// The warning shows when the new level is at least the previous one and a previous one
		// exists: 0 then 3 gives no warning, 3 then 3 or 4 shows it, and 3 then 2 clears it.
		if (event.getLevel() >= lastLevel && lastLevel > 0) {
			isWarningShown = true;
		} else {
			isWarningShown = false;
		}
		lastLevel = event.getLevel();
		updateNotification();
	}

	public void onEventMainThread(ConfigUpdatedEvent event) {
		boolean isOutOfDataPolicy = (AppComponents.getInstance().getPreferenceStore()
				.getInt("key_gp_out_of_data", -1) != -1);
		if (!isOutOfDataPolicy) {
			return;
		}
		final int id = 106;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(id);

	}

}
