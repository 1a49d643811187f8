/*
 * Robolectric tests for the permission alarm. Installing through the helper broadcasts
 * ACTION_PACKAGE_ADDED, which reaches event-bus subscribers as a PackageChangedEvent. Once
 * GuardService exists, it later starts PermissionAlarmDialogActivity with the package name and a
 * priority-ordered list of its alarm permissions. That start comes from a background thread after
 * a delay, so tests poll the started-activity queue in wall-clock time instead of idling the
 * looper. Other tests build the dialog directly from the same two extras to check its title spans,
 * texts, details button and a late ad.
 */
package com.dravabex.security.function.permissionalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.function.permissionalarm.view.PermissionAlarmDialogActivity;
import com.dravabex.security.service.GuardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdManager;
import unnamed.AppComponents;
import unnamed.EventSubscriber;
import unnamed.PackageChangedEvent;
import unnamed.PermissionAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionAlarmTest {

    /** Installs the package and broadcasts its arrival. */
    private static void install(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.requestedPermissions = permissions;
        // installPackage only registers the package. The explicit broadcast below is what lets
        // receivers react, and idling runs them before the helper returns.
        shadowOf(SecurityApplication.getAppContext().getPackageManager()).installPackage(info);
        SecurityApplication.getAppContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity within waitMs (the alarm waits 5 s on a thread). */
    private static Intent nextStarted(long waitMs) throws InterruptedException {
        // Polls every 100 ms until the real-time deadline. It returns the first queued activity,
        // or null once waitMs has passed.
        ShadowApplication app = shadowOf(SecurityApplication.getInstance());
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            Intent intent = app.getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static PermissionAlarmDialogActivity open(String pkg, String... permissions) {
        Intent intent = new Intent(SecurityApplication.getAppContext(), PermissionAlarmDialogActivity.class);
        intent.putExtra("extra_packageName", pkg);
        intent.putStringArrayListExtra("extra_permission_list", new ArrayList<String>(Arrays.asList(permissions)));
        return Robolectric.buildActivity(PermissionAlarmDialogActivity.class, intent).setup().get();
    }

    @Test
    public void installedAppOpensTheAlarmInPriorityOrder() throws Exception {
        // Runs main-looper work already queued before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        // Creating GuardService is what connects package broadcasts to the alarm in this test and
        // in the switched-off test.
        Robolectric.buildService(GuardService.class).create();
        final ArrayList<String> changed = new ArrayList<String>();
        SecurityApplication.getEventBus().register(new EventSubscriber<PackageChangedEvent>() {
            @Override
            public void onEventMainThread(PackageChangedEvent event) {
                changed.add(event.packageName);
            }
        });
        install("com.example.sms", Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS);
        // One install yields exactly one event, carrying that package.
        assertEquals(Arrays.asList("com.example.sms"), changed);
        // Nothing within 4 s, then an arrival within the next 3 s: the alarm lands roughly 4 to 7
        // s after install, which covers the 5 s wait.
        assertNull(nextStarted(4000));
        Intent intent = nextStarted(3000);
        assertEquals(PermissionAlarmDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.sms", intent.getStringExtra("extra_packageName"));
        // The expected list runs SEND_SMS, CAMERA, INTERNET, the reverse of the requested order.
        // So the list is sorted by alarm priority, not by manifest order.
        assertEquals(Arrays.asList(Manifest.permission.SEND_SMS, Manifest.permission.CAMERA, Manifest.permission.INTERNET),
                intent.getStringArrayListExtra("extra_permission_list"));
    }

    @Test
    public void onlineCheckWithRealTimeProtectionAlsoOpensTheAlarm() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // This path calls checkPermission directly, with real-time protection switched on and no
        // GuardService. The 7 s wait again covers the delay.
        AppComponents.getInstance().getAlarmSettings().setRealTimeProtectionEnabled(true);
        install("com.example.cam", Manifest.permission.CAMERA);
        PermissionAlarmManager.getInstance().checkPermission("com.example.cam");
        Intent intent = nextStarted(7000);
        assertEquals(PermissionAlarmDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.cam", intent.getStringExtra("extra_packageName"));
    }

    @Test
    public void noAlarmWithoutAlarmPermissionsOrWhileSwitchedOff() throws Exception {
        Robolectric.buildService(GuardService.class).create();
        install("com.example.plain", Manifest.permission.VIBRATE);
        AppComponents.getInstance().getAlarmSettings().setPermissionAlarmEnabled(false);
        install("com.example.sms", Manifest.permission.SEND_SMS);
        // Six seconds outlasts the delay after either install, so a null result means no alarm was
        // started.
        assertNull(nextStarted(6000));
    }

    @Test
    public void dialogMarksTheTopLevelLabelsAndOpensDetails() {
        PermissionAlarmDialogActivity a = open("com.example.sms",
                Manifest.permission.SEND_SMS, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        TextView title = a.findViewById(R.id.tv_permission_alarm_title);
        Spanned text = (Spanned) title.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one red span, and it covers only the label of the top-priority permission. The
        // rest of the title lists the total, as "(3 in all)".
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals("Send SMS", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertTrue(text.toString().contains("(3 in all)"));
        assertNull(PermissionAlarmManager.getInstance().getPermissionLabel(Manifest.permission.VIBRATE));
        // When the top permission is SEND_SMS, the description uses the lv1 text.
        assertEquals(a.getString(R.string.permission_alarm_dialog_content_lv1),
                ((TextView) a.findViewById(R.id.tv_permission_alarm_description)).getText().toString());

        // Details opens the system app-details page for the package URI and closes the dialog.
        a.findViewById(R.id.tv_permission_alarm_details).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.sms", details.getDataString());
        assertTrue(a.isFinishing());

        // A package with only INTERNET gets the lv3 title, filled with that permission's label,
        // and the lv3 description.
        a = open("com.example.net", Manifest.permission.INTERNET);
        assertEquals(a.getString(R.string.permission_alarm_dialog_title_lv3, "Full network access"),
                ((TextView) a.findViewById(R.id.tv_permission_alarm_title)).getText().toString());
        assertEquals(a.getString(R.string.permission_alarm_dialog_content_lv3),
                ((TextView) a.findViewById(R.id.tv_permission_alarm_description)).getText().toString());
    }

    @Test
    public void adArrivingLaterIsShownAndItsClickCloses() {
        shadowOf(Looper.getMainLooper()).idle();
        PermissionAlarmDialogActivity a = open("com.example.sms", Manifest.permission.SEND_SMS);
        View adArea = a.findViewById(R.id.fl_permission_alarm_ad);
        // The ad area stays hidden until an ad is delivered after the dialog is shown. Idling lets
        // the delivery reach the dialog.
        assertEquals(View.GONE, adArea.getVisibility());
        AdManager.getInstance().requestAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, adArea.getVisibility());
        assertEquals("Ad for module 31", ((TextView) adArea.findViewById(R.id.tv_ad_title)).getText().toString());
        assertFalse(a.isFinishing());
        // A click on the ad container closes the dialog once the looper runs.
        adArea.findViewById(R.id.ad_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
