/*
 * Robolectric tests of assorted device helpers: battery percentage from the sticky battery
 * broadcast, the GPS check from secure settings, endurance answers to state broadcasts, the speed
 * tester against a local HTTP server, the traffic rate monitor, the app whitelist, a hexagon
 * button's hit test, theme colour lookup with a square view, a Wi-Fi statistic upload and a
 * progress spinner. Many helpers keep static state, so tests clear or swap static fields by
 * reflection through setStatic. Queued main-thread work is run by idling the main looper before
 * assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.dravabex.security.view.SquareTextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a static field by reflection even when it is private; tests use it to null singleton
     * instances so getInstance builds fresh ones bound to this test's application, and to swap URL
     * arrays.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper now, so posted work and broadcast deliveries
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendBattery(int level, int scale) {
        // Sending it sticky keeps the latest level and scale available to later registerReceiver
        // calls, which is where BatteryUtil is expected to read them.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
    }

    @Test
    public void batteryLevelIsPercentOfScale() {
        // No battery broadcast yet, so the expected level is 0.
        assertEquals(0, BatteryUtil.getBatteryLevel(app));
        sendBattery(40, 50);
        // 40 of 50 gives 80 percent; 1 of 3 gives 33, so the fraction is truncated, not rounded.
        assertEquals(80, BatteryUtil.getBatteryLevel(app));
        sendBattery(1, 3);
        assertEquals(33, BatteryUtil.getBatteryLevel(app));
        sendBattery(40, 0);
        // A scale of 0 is expected to give 0 rather than a division error.
        assertEquals(0, BatteryUtil.getBatteryLevel(app));
        Context refusing = new ContextWrapper(app) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                throw new SecurityException("refused");
            }
        };
        // A context whose registerReceiver throws SecurityException is expected to yield 0 instead
        // of the exception.
        assertEquals(0, BatteryUtil.getBatteryLevel(refusing));
    }

    @Test
    public void gpsIsOnWhenItsProviderIsAllowed() {
        // The setting is a comma-separated provider list: "network" alone means off, and adding
        // "gps" means on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
        assertFalse(GpsChecker.isGpsEnabled(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");
        assertTrue(GpsChecker.isGpsEnabled(app));
    }

    @Test
    public void enduranceAnswerFollowsStateBroadcasts() throws Exception {
        sendBattery(40, 50);
        // Both singletons are cleared so the next getInstance calls construct them against this
        // test's application, which the ContextBase.context check then confirms.
        setStatic(PowerModeManager.class, "instance", null);
        setStatic(EnduranceMonitor.class, "instance", null);
        PowerModeManager.getInstance();
        assertSame(app, ContextBase.context);
        assertNotNull(EnduranceMonitor.getInstance());
        // Idling before the test's receiver is registered lets any start-up work run first, so
        // only answers to the two state broadcasts below are counted, as the expected count of 2
        // requires.
        idle();
        final List<Integer> answers = new ArrayList<Integer>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getIntExtra("endurance_time", -1));
            }
        }, new IntentFilter("com.gomo.gobatteryutil.answer_available_time"));
        String wifi = "com.jiubang.system.GO_ACTION_WIFI_CHANGED";
        // Each state broadcast is expected to produce exactly one endurance_time answer; the
        // answer after status 1 must exceed the one after status 3.
        app.sendBroadcast(new Intent(wifi).putExtra("com.jiubang.system.STATUS", 3));
        idle();
        app.sendBroadcast(new Intent(wifi).putExtra("com.jiubang.system.STATUS", 1));
        idle();
        assertEquals(2, answers.size());
        assertTrue(answers.get(0) > 0);
        assertTrue("Wi-Fi off lasts longer", answers.get(1) > answers.get(0));
    }

    /**
     * The event bus is expected to call these public methods by name and event type: each speed
     * update is recorded and each finish is counted.
     */
    public static class SpeedSubscriber {
        final List<Float> speeds = new ArrayList<Float>();
        int finished;

        public void onEventMainThread(SpeedUpdatedEvent event) {
            speeds.add(event.speed);
        }

        public void onEventMainThread(SpeedTestFinishedEvent event) {
            finished++;
        }
    }

    private SpeedSubscriber runSpeedTest(SpeedTester tester, final int status) throws Exception {
        // Port 0 lets the system pick a free port; the handler answers every path with the given
        // status and a 64 * 1024 = 65536 byte body of zeros, with a fixed Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[64 * 1024];
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String[] urls = new String[5];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = "http://127.0.0.1:" + server.getAddress().getPort() + "/site" + i;
        }
        // Both lists get the same five URLs, so the run hits the local server whichever list the
        // tester chooses.
        setStatic(SpeedTester.class, "foreignUrls", urls);
        setStatic(SpeedTester.class, "domesticUrls", urls);
        SpeedSubscriber subscriber = new SpeedSubscriber();
        AppEventBus.getInstance().register(subscriber);
        // The finally block stops the server and unregisters the subscriber even when the run
        // throws, so a failure does not leak into later tests.
        try {
            tester.context = app;
            tester.runTest();
            idle();
        } finally {
            server.stop(0);
            AppEventBus.getInstance().unregister(subscriber);
        }
        return subscriber;
    }

    @Test
    public void speedTestAveragesTheSites() throws Exception {
        SpeedTester tester = new SpeedTester();
        SpeedSubscriber subscriber = runSpeedTest(tester, 200);
        assertEquals(1, subscriber.finished);
        // The 21st and last update must equal the final average, which is also stored on the
        // tester and in the static networkSpeed.
        assertEquals(21, subscriber.speeds.size());
        assertTrue(tester.speed > 0);
        assertEquals(tester.speed, SpeedTester.networkSpeed, 0f);
        assertEquals(tester.speed, subscriber.speeds.get(20), 0f);

        SpeedTester failing = new SpeedTester();
        // With every site answering 404 no speed can be measured, so the result is expected to
        // stay 0.
        runSpeedTest(failing, 404);
        assertEquals(0f, failing.speed, 0f);
    }

    @Test
    public void trafficRateIsTheDeltaOfTwoReadings() throws Exception {
        final List<double[]> rates = new ArrayList<double[]>();
        TrafficMonitor.Listener listener = (down, up) -> rates.add(new double[]{down, up});
        TrafficMonitor monitor = new TrafficMonitor(Looper.getMainLooper(), listener);
        // The starting totals are 10000 bytes received and 2000 sent; while they stay unchanged
        // for 1.5 s the monitor is expected to report nothing.
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(2000);
        monitor.start();
        Thread.sleep(1500);
        idle();
        assertTrue(rates.isEmpty());
        ShadowTrafficStats.setTotalRxBytes(10500);
        ShadowTrafficStats.setTotalTxBytes(2300);
        // Polls for up to 20 × 200 ms = 4 s; the first report must be 10500 − 10000 = 500 down and
        // 2300 − 2000 = 300 up.
        for (int i = 0; i < 20 && rates.isEmpty(); i++) {
            Thread.sleep(200);
            idle();
        }
        monitor.stop();
        assertEquals(500, rates.get(0)[0], 0);
        assertEquals(300, rates.get(0)[1], 0);
    }

    @Test
    public void whitelistKnowsCoreAppsAndRecentApps() {
        // The core list must be loaded before isCoreApp is asked.
        AppWhitelist.loadCoreList(app);
        assertTrue(AppWhitelist.isCoreApp("com.android.systemui"));
        assertFalse(AppWhitelist.isCoreApp("com.example.game"));
        // The same package counts as a phone app only when the flag passed in is true.
        assertTrue(AppWhitelist.isPhoneApp("com.android.dialer", true));
        assertFalse(AppWhitelist.isPhoneApp("com.android.dialer", false));
        AppWhitelist.recordTime("com.example.recent");
        long now = SystemClock.elapsedRealtime();
        // recordTime stamps elapsed realtime; a package counts as recent up to 15000 ms later
        // inclusive, and never counts as recent if no time was recorded for it.
        assertTrue(AppWhitelist.isRecent("com.example.recent", now + 15000));
        assertFalse(AppWhitelist.isRecent("com.example.recent", now + 15001));
        assertFalse(AppWhitelist.isRecent("com.example.never", now));
    }

    @Test
    public void hexagonButtonHitTest() {
        ActionButton button = new ActionButton(app, "Scan", "now", 20, 16);
        button.setBounds(0, 0, 400, 400);
        // With 400 × 400 bounds the centre is (200, 200) and the radius is half the width less 20
        // dp in pixels; the point at exactly that radius is inside, one pixel further is outside,
        // and so is the corner.
        int radius = 200 - DensityUtil.dpToPx(20, app);
        assertTrue(button.contains(200, 200));
        assertTrue(button.contains(200 + radius, 200));
        assertFalse(button.contains(200 + radius + 1, 200));
        assertFalse(button.contains(0, 0));
        // Drawing into a real bitmap checks only that drawing completes without throwing.
        button.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void themeColorAndSquareView() {
        // The classic theme maps to a fixed ARGB value, the simple theme to a colour resource, and
        // an unknown theme to 0.
        assertEquals(0xff5d9cec, ThemeColors.getThemeColor(app, "com.dravabex.security.internal.classic"));
        assertEquals(app.getResources().getColor(com.dravabex.security.R.color.simple_theme_background_color),
                ThemeColors.getThemeColor(app, "com.dravabex.security.internal.simple"));
        assertEquals(0, ThemeColors.getThemeColor(app, "com.example.theme"));
        SquareTextView view = new SquareTextView(app);
        // With exact specs of 300 × 120 the square view is expected to take the smaller side,
        // giving 120 × 120.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        assertEquals(120, view.getMeasuredWidth());
        assertEquals(120, view.getMeasuredHeight());
    }

    @Test
    public void wifiProcessReportListsCodesInItsOrder() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network is installed and the looper idled so the reporter
        // sees Wi-Fi before the report is made.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        idle();
        WifiStatsReporter.reportWifiProcess(7);
        idle();
        StringBuilder uploads = new StringBuilder();
        // Uploads are read back from log entries under the StatisticsManager tag; the test
        // requires both the operation code and the three-code sequence in that order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            uploads.append(item.msg).append('\n');
        }
        assertTrue(uploads.toString(), uploads.indexOf("wifi_sca_pro") >= 0 && uploads.indexOf("1#5#2") >= 0);
    }

    @Test
    public void spinnerShowsPercentOfDegrees() throws Exception {
        ProgressSpinner spinner = new ProgressSpinner(app, new View(app));
        spinner.setBounds(0, 0, 500, 500);
        // text is private, so it is read by reflection to check the percentage the spinner shows.
        Field text = ProgressSpinner.class.getDeclaredField("text");
        text.setAccessible(true);
        // Progress is in degrees: 90 of 360 shows "25"; 400 is clamped to 360 and shows "100".
        spinner.setProgress(90);
        assertEquals("25", text.get(spinner));
        spinner.setProgress(400);
        assertEquals(360f, spinner.getProgress(), 0f);
        assertEquals("100", text.get(spinner));
        spinner.draw(new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)));
        // reset is expected to zero the progress and clear the text to null.
        spinner.reset();
        assertEquals(0f, spinner.getProgress(), 0f);
        assertEquals(null, text.get(spinner));
    }
}
