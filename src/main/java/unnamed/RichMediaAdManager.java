package unnamed;

import android.content.Context;

/**
 * Rich media ads. The app shows none yet; init keeps the context they would load with.
 */
public class RichMediaAdManager {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
