/*
 * Eagerly created singleton that keeps the application context of whatever context init receives;
 * until init runs, the context is null.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the context the scans run with.
 */
public class ScanManager {
    private static final ScanManager instance = new ScanManager();
    private Context context;

    public static ScanManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
