package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics SDK's startup report: upload writes the report to the log instead of
 * sending it.
 */
public class StartupReporter {
    private static final String TAG = "StartupReporter";
    private static String report;

    public static void init(Context context, ProductId productId, long firstStartTime, String productCode, String channel,
                            String statusCode, String userTag, boolean charging) {
        report = "product=" + productId + " firstStart=" + firstStartTime + " code=" + productCode + " channel=" + channel
                + " status=" + statusCode + " userTag=" + userTag + " charging=" + charging;
    }

    public static void upload(Context context) {
        Log.i(TAG, "upload " + report);
    }
}
