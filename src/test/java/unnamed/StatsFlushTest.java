/*
 * Checks that operation reports made while no network is active are held back and appear in the
 * stub's upload log once the network returns. The first offline period ends by restoring the
 * network and idling. The second ends with an explicit CONNECTIVITY_ACTION broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In a process of its own (one per test class): StatsReporter's subscribers live for the whole process. */
@RunWith(RobolectricTestRunner.class)
public class StatsFlushTest {
    @Test
    public void reportsOfEachOfflinePeriodAreUploadedAfterItsReconnection() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network is kept so it can be restored; setting null makes the device count
        // as offline.
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AdLinkOpener.reportOperationEntrance("vir_box_pop", "2");
        assertFalse(StatsReporterTest.uploads().toString().contains("vir_box_pop"));

        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(Looper.getMainLooper()).idle();
        String upload = StatsReporterTest.uploads().toString();
        // The held report goes out as a type 101, id 686 upload, with its operation name and "1"
        // and "2" in fixed positions.
        assertTrue(upload, upload.contains("type=101 id=686 data=686||||vir_box_pop||1||2||||||||"));
        // Day 0 after the first start sends the option.
        assertTrue(upload, upload.contains("option=3:true"));

        shadowOf(cm).setActiveNetworkInfo(null);
        // The second report is idled while still offline, so the queue cannot be drained before
        // the network returns.
        AdLinkOpener.reportOperation("adva_prot_cli");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StatsReporterTest.uploads().toString().contains("adva_prot_cli"));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        upload = StatsReporterTest.uploads().toString();
        assertTrue(upload, upload.contains("data=686||||adva_prot_cli||1||||||||||"));
    }
}
