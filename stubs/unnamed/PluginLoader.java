package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the plug-in (dyload) loader: there are no plug-ins here; load logs the request.
 */
public class PluginLoader {
    private static final PluginLoader instance = new PluginLoader();

    /** Which plug-ins to load. */
    public static class PluginConfig {
    }

    public static PluginLoader getInstance() {
        return instance;
    }

    public void load(Context context, PluginConfig config) {
        Log.i("PluginLoader", "load: no plug-ins");
    }
}
