/*
 * Robolectric tests for the ongoing notification with id 500, the store of recommended
 * notification apps with its manager screen, the notification-access guide strip and the finger
 * guide overlay. setUp clears the singleton instances and stored keys, so each test starts with a
 * new OngoingNotificationManager that has already drawn the current state. Notifications are
 * checked by inflating their RemoteViews content view and reading its text, icon resource and
 * visibility. Overlays are counted in the shadow window manager's view list. Delayed steps are
 * driven by advancing the main looper's clock, while background loading is polled with short real
 * sleeps.
 */
package unnamed;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravabex.security.MainActivity;
import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.notification.NotificationGuideActivity;
import com.dravabex.security.notification.NotificationManagerActivity;
import com.dravabex.security.service.GuardService;
import com.dravabex.security.wifi.WifiScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationAreaTest {
    private Application app;
    private NotificationManager nm;
    private final List<Object> changes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // singletons outlive one test's Application: start them afresh
        SecurityApplication.getEventBus().unregister(OngoingNotificationManager.getInstance());
        // reset nulls the static instance so the next getInstance builds a new object; the old
        // manager is unregistered from the bus first so it no longer reacts once it is dropped.
        reset(OngoingNotificationManager.class);
        reset(RecommendNotificationManager.class);
        // These keys are the seeded-apps flag, the stored app list and the guide-finished flag;
        // clearing them lets seeding and the finger guide run again.
        store().remove("key_has_add_recommend_notification_apps");
        store().remove("key_notification_apps");
        store().remove(GuideHelper.KEY_GP_MARK_GUIDE_FINISHED);
        // Created last, after the keys are gone, so the new manager starts from empty stored
        // state; startDrawsTheCurrentState reads notification 500 without posting anything.
        OngoingNotificationManager.getInstance();
    }

    private static void reset(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static PreferenceStore store() {
        return AppComponents.getInstance().getPreferenceStore();
    }

    private static void advance(long ms) {
        // Runs main looper tasks that fall due within ms of simulated time, moving the clock
        // forward without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View drawn() {
        // Fails with a message when notification 500 is absent; apply inflates the RemoteViews
        // into real views under a FrameLayout parent so findViewById works on them.
        Notification n = shadowOf(nm).getNotification(500);
        assertNotNull("notification 500", n);
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int icon(View root) {
        // Returns the resource id the icon drawable was created from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(R.id.iv_icon1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanCompletedShowsSafeNotificationAndSwitchRemovesIt() {
        SecurityApplication.postEvent(new ScanCompletedEvent(new ScanResult(ThreatLevels.SAFE)));
        idle();
        View v = drawn();
        assertEquals(app.getString(R.string.ongoing_notification_virus_on), text(v, R.id.tv_title1));
        assertEquals(app.getString(R.string.ongoing_notification_virus_safe), text(v, R.id.tv_desc1));
        assertEquals(R.drawable.notification_safe_icon, icon(v));

        // Turning the switch off is expected to cancel notification 500 entirely.
        SecurityApplication.postEvent(new OngoingNotificationSwitchEvent(false));
        idle();
        assertNull(shadowOf(nm).getNotification(500));
    }

    @Test
    public void dangerOnlyRaisedByDangerousAppAndClearedByCleanFullScan() {
        // A suspicious app must not raise danger; only a dangerous one does.
        SecurityApplication.postEvent(new AppScannedEvent(new ScanResult(ThreatLevels.SUSPICIOUS)));
        idle();
        assertEquals(R.drawable.notification_safe_icon, icon(drawn()));
        SecurityApplication.postEvent(new AppScannedEvent(new ScanResult(ThreatLevels.DANGER)));
        idle();
        View v = drawn();
        assertEquals(app.getString(R.string.ongoing_notification_virus_danger), text(v, R.id.tv_desc1));
        assertEquals(R.drawable.notification_danger_icon, icon(v));
        // A completed scan built with the extra argument 1 is expected to leave danger in place,
        // unlike the one-argument form used in the first test.
        SecurityApplication.postEvent(new ScanCompletedEvent(new ScanResult(ThreatLevels.SAFE), 1));
        idle();
        assertEquals("other scan types keep danger", R.drawable.notification_danger_icon, icon(drawn()));
        // Removing the last recorded virus clears the threats.
        com.dravabex.security.scan.result.bean.VirusBean virus = new com.dravabex.security.scan.result.bean.VirusBean();
        virus.packageName = "com.bad.app";
        // Adding and then removing the same record empties the record list, which is the case
        // expected to clear danger.
        VirusRecordManager.getInstance().addRecord(virus);
        VirusRecordManager.getInstance().removeRecord("com.bad.app");
        idle();
        assertEquals(R.drawable.notification_safe_icon, icon(drawn()));
    }

    @Test
    public void startDrawsTheCurrentStateAndTheProtectionSwitchRedraws() {
        View v = drawn();
        assertEquals(app.getString(R.string.ongoing_notification_virus_safe), text(v, R.id.tv_desc1));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_status_icon2).getVisibility());
        // No idle follows, so the settings change is expected to redraw notification 500 at once.
        AppComponents.getInstance().getAlarmSettings().setRealTimeProtectionEnabled(false);
        v = drawn();
        assertEquals(app.getString(R.string.ongoing_notification_virus_off), text(v, R.id.tv_title1));
        assertEquals(app.getString(R.string.ongoing_notification_virus_disabled), text(v, R.id.tv_desc1));
        assertEquals(R.drawable.notification_disabled_icon, icon(v));
    }

    @Test
    public void wifiAndWarningIcons() {
        AlarmSettings settings = AppComponents.getInstance().getAlarmSettings();
        settings.setWifiRiskEnabled(true);
        idle();
        assertEquals(View.VISIBLE, drawn().findViewById(R.id.iv_status_icon2).getVisibility());
        settings.setWifiRiskEnabled(false);
        settings.setWifiStrangeEnabled(false);
        idle();
        assertEquals(View.GONE, drawn().findViewById(R.id.iv_status_icon2).getVisibility());

        // Levels 3 and 4 are expected to hide the warning icon and level 5 to show it; each level
        // is checked after its own event.
        int[] levels = {3, 5, 4};
        int[] shown = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < levels.length; i++) {
            SecurityApplication.postEvent(new LevelChangedEvent(levels[i]));
            idle();
            assertEquals("level " + levels[i], shown[i], drawn().findViewById(R.id.iv_status_icon3).getVisibility());
        }
    }

    @Test
    public void tapAreasOpenTheirScreens() {
        // Posting an update first redraws the notification before its tap areas are clicked.
        SecurityApplication.postEvent(new NotificationUpdateEvent());
        idle();
        View v = drawn();
        ShadowApplication sa = shadowOf(app);
        // Clicking an applied RemoteViews view fires its pending intent; each
        // getNextStartedActivity takes the next recorded start in order.
        v.findViewById(R.id.rl_content1).performClick();
        idle();
        Intent main = sa.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("ongoing-notification", false));

        v.findViewById(R.id.rl_content3).performClick();
        idle();
        Intent scan = sa.getNextStartedActivity();
        assertTrue(scan.getBooleanExtra("scan-virus", false));
        assertTrue(scan.getBooleanExtra("ongoing-notification", false));

        v.findViewById(R.id.rl_content2).performClick();
        idle();
        Intent wifi = sa.getNextStartedActivity();
        assertEquals(WifiScanActivity.class.getName(), wifi.getComponent().getClassName());
        assertTrue(wifi.getBooleanExtra("ongoing-notification", false));
    }

    private void addLaunchable(String pkg, String label) {
        // Installs the package and registers a MAIN/LAUNCHER resolve entry carrying the label, so
        // launcher queries list it under that label.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        ri.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
    }

    /**
     * Polls for up to 300 × 10 ms = 3 s, idling each time so callbacks posted back to the main
     * thread run; fails if nothing arrives. The overload below does the same for an event list.
     */
    private static void await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 300 && box[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("no answer", box[0]);
    }

    private static void await(List<Object> events) throws InterruptedException {
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse("no event", events.isEmpty());
    }

    private List<AppInfo> load() throws InterruptedException {
        // A one-element array carries the result out of the anonymous listener, which can capture
        // only effectively final locals.
        final Object[] box = new Object[1];
        RecommendNotificationManager.getInstance().loadAppList(new OnAppListLoadedListener() {
            @Override
            public void onAppsLoaded(List<AppInfo> apps) {
                box[0] = apps;
            }
        });
        await(box);
        @SuppressWarnings("unchecked") List<AppInfo> apps = (List<AppInfo>) box[0];
        return apps;
    }

    private static List<String> labels(List<AppInfo> apps) {
        List<String> out = new ArrayList<>();
        // A trailing "*" marks selected apps, so one list comparison checks both order and
        // selection.
        for (AppInfo a : apps) out.add(a.label + (a.selected ? "*" : ""));
        return out;
    }

    @Test
    public void storeSeedsInstalledAppsOnceAndSortsSelectedFirst() throws Exception {
        addLaunchable("b.app", "beta");
        addLaunchable("com.whatsapp", "WhatsApp");
        addLaunchable("a.app", "Alpha");
        SecurityApplication.getEventBus().register(this);
        // Creating the manager with the bus registered triggers the first seeding, whose change
        // event is awaited before loading.
        RecommendNotificationManager.getInstance();
        await(changes);
        List<AppInfo> apps = load();
        // Of the three launchable packages, only the seeded one is selected, and it is listed
        // first.
        assertEquals(Arrays.asList("WhatsApp*", "Alpha", "beta"), labels(apps));
        assertEquals(1, AppComponents.getInstance().getBillingCache().getNotificationApps().size());
        assertEquals(1, RecommendNotificationManager.getInstance().getAppValue("com.whatsapp"));

        changes.clear();
        // The remove and the save are each expected to post one change event, giving 2.
        RecommendNotificationManager.getInstance().removeNotificationApp("com.whatsapp");
        RecommendNotificationManager.getInstance().saveNotificationApps(Arrays.asList("a.app"));
        load();
        assertEquals(2, changes.size());
        assertFalse(RecommendNotificationManager.getInstance().containsApp("com.whatsapp"));
        assertTrue(RecommendNotificationManager.getInstance().containsApp("a.app"));
        SecurityApplication.getEventBus().unregister(this);

        // A new manager reads the seeded flag still stored, so it does not seed again and the
        // saved selection of a.app now leads the list.
        reset(RecommendNotificationManager.class);
        assertEquals("not seeded again", Arrays.asList("Alpha*", "beta", "WhatsApp"), labels(load()));
    }

    /**
     * Public handler the bus is expected to call for each change; this object is registered only
     * during the store test.
     */
    public void onEventMainThread(NotificationAppsChangedEvent event) {
        changes.add(event);
    }

    @Test
    public void managerScreenListsAppsAndStoresATap() throws Exception {
        addLaunchable("com.whatsapp", "WhatsApp");
        addLaunchable("a.app", "Alpha");
        NotificationManagerActivity activity = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_notification_apps);
        // The list fills in the background, so the test waits up to 3 s for the first row to
        // become checked.
        for (int i = 0; i < 300 && !list.isItemChecked(0); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("WhatsApp", list.getItemAtPosition(0));
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        // Tapping row 1 checks it, and the following load is expected to see a.app stored.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(list.isItemChecked(1));
        load();
        assertTrue(RecommendNotificationManager.getInstance().containsApp("a.app"));
    }

    private List<View> overlays() {
        // Returns the views added through the WindowManager, as tracked by Robolectric's shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void guideStripOpensSettingsAndHidesOnTapHomeAndTimeout() throws Exception {
        NotificationGuideActivity activity = Robolectric.buildActivity(NotificationGuideActivity.class).setup().get();
        // The count before is kept as a baseline because other overlays may already be present.
        int before = overlays().size();
        activity.findViewById(R.id.btn_notification_guide_open).performClick();
        assertEquals(NotificationGuideTask.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        View strip = overlays().get(overlays().size() - 1);
        assertEquals(app.getString(R.string.notification_privacy_guide_title),
                ((TextView) strip.findViewById(R.id.notification_guide_title)).getText().toString());
        strip.findViewById(R.id.notification_guide_image).performClick();
        assertEquals(before, overlays().size());

        NotificationGuideHelper helper = new NotificationGuideHelper(app);
        helper.show();
        assertEquals(before + 1, overlays().size());
        // A close-system-dialogs broadcast with reason "homekey" is expected to hide the strip and
        // unregister its receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertEquals(before, overlays().size());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).isEmpty());

        helper.show();
        // A real 5.3 s sleep lets the helper's timer fire; removal is posted to the main thread,
        // so the overlay remains until the looper is idled.
        Thread.sleep(5300);
        assertEquals("removed on the main thread, not the timer's", before + 1, overlays().size());
        idle();
        assertEquals(before, overlays().size());
        assertTrue("watcher stopped", shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).isEmpty());
    }

    @Test
    public void fingerGuideShowsOverlayOnceGooglePlayIsThereAndMarksFinished() {
        // With the store package installed, the overlay appears after 2500 ms, the finished flag
        // is stored 3000 ms later, and the overlay is gone after a further 5000 ms.
        addLaunchable("com.android.vending", "Play");
        int before = overlays().size();
        new FingerGuide(app).startGuide();
        advance(2500);
        assertEquals(before + 1, overlays().size());
        View mark = overlays().get(overlays().size() - 1);
        // A positive bottom margin shows the finger view has been positioned.
        assertTrue(((RelativeLayout.LayoutParams) mark.findViewById(R.id.finger).getLayoutParams()).bottomMargin > 0);
        advance(3000);
        assertTrue(store().getBoolean(GuideHelper.KEY_GP_MARK_GUIDE_FINISHED, false));
        advance(5000);
        assertEquals("overlay gone after the swipes", before, overlays().size());
    }

    @Test
    public void fingerGuideStartsWhenGooglePlayIsInstalledAfterTheWatch() {
        // GuardService is created and 21 s pass before the store package appears; the guide is
        // still expected to start 2.5 s after the package-added broadcast.
        Robolectric.buildService(GuardService.class).create();
        int before = overlays().size();
        new FingerGuide(app).startGuide();
        advance(21000);
        addLaunchable("com.android.vending", "Play");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.vending")));
        advance(2500);
        assertEquals(before + 1, overlays().size());
    }

    @Test
    public void backEndsFingerGuideWithoutStoringIt() {
        addLaunchable("com.android.vending", "Play");
        int before = overlays().size();
        new FingerGuide(app).startGuide();
        advance(2500);
        View mark = overlays().get(before);
        // The overlay takes focus so the dispatched back key reaches it; true means it was
        // consumed, and the finished flag must stay unset afterwards.
        mark.requestFocus();
        assertTrue(mark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        advance(5000);
        assertFalse(store().getBoolean(GuideHelper.KEY_GP_MARK_GUIDE_FINISHED, false));
    }
}
