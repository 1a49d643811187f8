package unnamed;

import android.content.Context;

/**
 * Holds the context images are loaded with.
 */
public class ImageManager {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
