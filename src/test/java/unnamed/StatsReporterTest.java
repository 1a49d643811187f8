/*
 * Calls StatsReporter, TransparentActivity and NotificationClearReceiver in a Robolectric
 * application. It then searches the upload lines that the statistics stub writes to the log for
 * exact field strings. Most tests idle the main looper first, which runs tasks queued during
 * application start-up before the code under test reports anything.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravabex.security.function.virusmonitor.view.NotificationClearReceiver;
import com.dravabex.security.function.virusmonitor.view.TransparentActivity;
import com.dravabex.security.scan.result.bean.VirusBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps only messages under the stub's tag that begin with "upload", which is how the stub
     * starts every upload line; StatsFlushTest uses it as well.
     */
    static List<String> uploads() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            if (item.msg.startsWith("upload")) lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void emptyOperationIsDropped() {
        shadowOf(Looper.getMainLooper()).idle();
        // A bean with no operation set must produce no 686 line with empty fields before the "1".
        StatsReporter.reportBean(new Statistics101Bean());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uploads().toString(), uploads().toString().contains("686||||||1"));
    }

    @Test
    public void deviceStateReportsVirusesSettingAndPackages() {
        shadowOf(Looper.getMainLooper()).idle();
        VirusBean virus = new VirusBean();
        virus.packageName = "com.bad.app";
        virus.virusName = "Trojan.X";
        virus.path = "/data/app/bad.apk";
        virus.categories = new String[] {"sms", "ads"};
        // The stored record is what reportDeviceState reads: name, package, path and space-joined
        // categories come out separated by semicolons in the 687 upload.
        VirusRecordManager.getInstance().addRecord(virus);

        StatsReporter.reportDeviceState();
        String upload = uploads().toString();
        assertTrue(upload, upload.contains("data=687||Trojan.X;com.bad.app;/data/app/bad.apk;sms ads||1||||"));
        assertTrue(upload, upload.contains("data=687||1||2||||"));
        // Two further device-state lines are expected, one carrying "1||2" after 687 and one with
        // 3 as a field.
        assertTrue(upload, upload.contains("||3||||"));
    }

    @Test
    public void safeOpenActionOpensThePackageAndReports() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.app");
        // Registers a launcher activity for com.other.app, so a launch-intent lookup for that
        // package finds a component.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, resolve("com.other.app", "com.other.app.Main"));
        Intent intent = new Intent("com.dravabex.security.action.notification.safeopen")
                .putExtra("extra_key_package_name", "com.other.app");
        // The safeopen action with a package extra should start that package, finish the activity,
        // and later report vir_bom_pop with 1.
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.other.app", started.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uploads().toString(), uploads().toString().contains("||vir_bom_pop||1||1||"));
    }

    @Test
    public void safeOpenWithoutPackageOnlyFinishes() {
        // Without the package extra nothing is started, but the activity still finishes.
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class,
                new Intent("com.dravabex.security.action.notification.safeopen")).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearedNotificationReportsTheVirus() {
        shadowOf(Looper.getMainLooper()).idle();
        VirusBean virus = new VirusBean();
        virus.packageName = "com.bad.app";
        virus.appName = "Bad";
        virus.permissions = new String[] {"A", "B"};
        // A type 1 intent carrying a virus is reported as package#appName#permissions, with
        // permissions joined by ';'.
        new NotificationClearReceiver().onReceive(context,
                new Intent().putExtra("notification_key_type", 1).putExtra("virus", virus));
        // A second call with an empty intent; after both calls a vir_bom_pop line with 2 is also
        // expected.
        new NotificationClearReceiver().onReceive(context, new Intent());
        String upload = uploads().toString();
        assertTrue(upload, upload.contains("||vir_not_pop||1||2||||||||com.bad.app#Bad#A;B"));
        assertTrue(upload, upload.contains("||vir_bom_pop||1||2||"));
    }

    /**
     * Builds a ResolveInfo that names the package on both activityInfo and its applicationInfo,
     * for the launcher lookup above.
     */
    private static android.content.pm.ResolveInfo resolve(String pkg, String cls) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = cls;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }
}
