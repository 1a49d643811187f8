package unnamed;

import android.content.Context;

/**
 * Holds the application context for the power classes; PowerModeManager sets it.
 */
public class ContextBase {
    public static Context context;
}
