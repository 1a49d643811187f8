package unnamed;

import android.util.Log;

/**
 * Stand-in for the news SDK: it has no content source here; init logs that it ran.
 */
public class NewsSdk {

    public static void init() {
        Log.i("NewsSdk", "init");
    }
}
