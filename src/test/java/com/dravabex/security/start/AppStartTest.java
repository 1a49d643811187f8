/*
 * Robolectric tests for application start: the main-process setup, the skipped setup in other
 * processes, when the charge locker starts, the splash on first launch and the one-time install
 * page view. The event bus is a singleton that outlives each test's Application, so setUp
 * unregisters subscribers held by earlier instances before draining the looper. Outcomes are read
 * from started-service intents, component states, preferences and counts of log lines.
 */
package com.dravabex.security.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravabex.security.MainActivity;
import com.dravabex.security.SplashScreenActivity;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.service.DaemonHelperService;
import com.dravabex.security.service.GuardService;
import com.jiubang.commerce.daemon.BootCompleteReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AdManagerInitedEvent;
import unnamed.AppComponents;
import unnamed.AppEventBus;
import unnamed.InstallTracker;
import unnamed.UserTagManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This must run before the looper is drained; otherwise an earlier Application's pending
        // charge-locker wait could react to this test's events and add to its log counts.
        dropEarlierAppsSubscribers();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bus outlives each test's Application; the charge-locker waits of earlier ones are dropped. */
    private void dropEarlierAppsSubscribers() throws Exception {
        Field field = AppEventBus.class.getDeclaredField("subscribers");
        field.setAccessible(true);
        // Iterates over a copy because unregister changes the bus's list. An inner or anonymous
        // subscriber keeps its enclosing instance in a synthetic field whose name starts with
        // "this$", and a subscriber is dropped when that instance is a SecurityApplication other
        // than this test's one.
        for (Object subscriber : new ArrayList<>((Collection<?>) field.get(AppEventBus.getInstance()))) {
            for (Field outer : subscriber.getClass().getDeclaredFields()) {
                outer.setAccessible(true);
                Object value = outer.get(subscriber);
                if (outer.getName().startsWith("this$") && value instanceof SecurityApplication && value != app) {
                    AppEventBus.getInstance().unregister(subscriber);
                }
            }
        }
    }

    @After
    public void tearDown() {
        // Clears the user tag so that the next test starts untagged; the charge-locker tests
        // depend on whether a tag is set.
        AppComponents.getInstance().getPreferenceStore().remove("key_user_tag");
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Reading the next started service removes it from the shadow queue, so a second call
        // returns only the services started since the first.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Counts every line under the tag that contains the text, cumulatively since the test began.
     * That is why the install test expects 1 and then 2.
     */
    private int logCount(String tag, String text) throws InterruptedException {
        Thread.sleep(300); // the charge locker starts on its own thread
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) count++;
        }
        return count;
    }

    @Test
    public void mainProcessStartsDaemonsServicesAndReportsStartup() throws Exception {
        assertTrue(SecurityApplication.isMainProcess());
        assertNotNull(SecurityApplication.getRequestQueue());
        assertTrue(AppComponents.getInstance().isReady());
        List<String> services = startedServices();
        assertTrue(services.contains(DaemonHelperService.class.getName()));
        assertTrue(services.contains(GuardService.class.getName()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompleteReceiver.class)));
        assertEquals(1, logCount("StartupReporter", "upload"));
    }

    @Test
    public void otherProcessesSkipTheMainSetup() {
        // Empties the queue of services started by the real start, so that the check at the end of
        // each round sees only what the repeated onCreate started.
        startedServices();
        for (String name : new String[]{"com.dravabex.security:com.jiubang.commerce.service.IntelligentPreloadService",
                "com.dravabex.security:pushservice", "com.dravabex.security:com.jiubang.commerce.chargelocker"}) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, android.os.Process.myPid(), null);
            // Reports this pid as running under the given non-main process name, so that onCreate
            // takes the other-process path.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
            app.onCreate();
            assertFalse(name, SecurityApplication.isMainProcess());
            assertTrue(name, startedServices().isEmpty());
        }
    }

    @Test
    public void chargeLockerWaitsForTagOrFallbackAndStartsOnce() throws Exception {
        // Neither the tag nor the ad-manager event has arrived yet, so the locker must not have
        // started.
        assertEquals(0, logCount("ChargeLockerAPI", "initAPI"));
        UserTagManager.getInstance().setUserTag("fb");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logCount("ChargeLockerAPI", "userTag=fb"));
        // The ad-manager event and its fallback time also pass after the tag-triggered start, and
        // initAPI must still appear only once.
        SecurityApplication.postEvent(new AdManagerInitedEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, logCount("ChargeLockerAPI", "initAPI"));
    }

    @Test
    public void chargeLockerStartsAfterAdFallbackWithoutTag() throws Exception {
        SecurityApplication.postEvent(new AdManagerInitedEvent());
        // Without a tag the start waits after the ad-manager event: nothing at 59 seconds and one
        // start by 61, so the fallback delay lies between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, logCount("ChargeLockerAPI", "initAPI"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, logCount("ChargeLockerAPI", "initAPI"));
    }

    @Test
    public void splashShowsOnFirstLaunchOnly() throws Exception {
        AppComponents.getInstance().getPreferenceStore().remove("key_app_launched");
        ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).create();
        // On a first launch the splash stays open and has not started anything yet.
        assertFalse(first.get().isFinishing());
        assertEquals(null, shadowOf(first.get()).getNextStartedActivity());
        // The splash waits 2 s on a thread of its own.
        Thread.sleep(2500);
        assertTrue(first.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());

        SplashScreenActivity second = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        // The launched flag is now set, so the second splash finishes during create and goes
        // straight to MainActivity.
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLeftOrRecreatedDuringTheWaitOpensMainAtMostOnce() throws Exception {
        AppComponents.getInstance().getPreferenceStore().remove("key_app_launched");
        // Only created, so that each leaves well within the 2 s wait also on a slow machine.
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).create();
        left.get().onBackPressed();
        left.destroy();
        // Cleared again so that the recreated splash also takes the first-launch wait.
        AppComponents.getInstance().getPreferenceStore().remove("key_app_launched");
        Robolectric.buildActivity(SplashScreenActivity.class).create().recreate();
        Thread.sleep(2500);
        // Over both splashes, the application records exactly one start of MainActivity, and the
        // queue is empty after it.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installPageViewIsSentOnceUntilReTrack() throws Exception {
        AppComponents.getInstance().getPreferenceStore().remove("key_ga_had_track_installed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // init is called after 31 seconds have already passed, and another 31 seconds then yield
        // exactly one page view.
        InstallTracker.init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, logCount("GoogleAnalyticsTracker", "/AlphaSecurityPlusInstalled"));
        // reTrack sends again without any clock advance; only idle is needed.
        InstallTracker.reTrack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logCount("GoogleAnalyticsTracker", "/AlphaSecurityPlusInstalled"));
    }
}
