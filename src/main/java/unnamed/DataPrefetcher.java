package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;

/**
 * Loads data the first screens show before they ask for it: the virus records.
 */
public class DataPrefetcher {

    public static void init(Context context) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                VirusRecordManager.getInstance().getRecords();
            }
        });
    }
}
