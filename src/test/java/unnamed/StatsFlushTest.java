package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In a process of its own (one per test class): StatsReporter's flush subscribers fire once per process. */
@RunWith(RobolectricTestRunner.class)
public class StatsFlushTest {
    @Test
    public void offlineReportIsUploadedAfterTheFlushEvent() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Statistics101Bean bean = new Statistics101Bean("vir_box_pop");
        bean.entrance = "2";
        StatsReporter.reportBean(bean);
        assertTrue(StatsReporterTest.uploads().toString(), !StatsReporterTest.uploads().toString().contains("vir_box_pop"));

        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(Looper.getMainLooper()).idle();
        String upload = StatsReporterTest.uploads().toString();
        assertTrue(upload, upload.contains("type=101 id=686 data=686||null||vir_box_pop||1||2||null||null||null||null"));
        // Day 0 after the first start sends the option.
        assertTrue(upload, upload.contains("option=3:true"));
    }
}
