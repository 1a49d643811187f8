package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's preload-process setup: there is no preload service here; init logs.
 */
public class PreloadProcessInitializer {

    public static void init(Context context) {
        Log.i("PreloadProcessInitializer", "init");
    }
}
