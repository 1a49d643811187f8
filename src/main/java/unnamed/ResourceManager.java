package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's Resources in the language the user chose (LanguageSettings), or the phone's.
 */
public class ResourceManager {
    private final Context context;
    private Locale locale;
    private Resources resources;

    public ResourceManager(Context context) {
        this.context = context;
    }

    /** Null puts the phone's language back. */
    public void setLocale(Locale locale) {
        this.locale = locale;
        refreshResources();
    }

    public synchronized void refreshResources() {
        resources = null;
    }

    public synchronized Resources getResources() {
        if (resources == null) {
            // The base context's configuration: the application's own getResources() leads here.
            Configuration config = new Configuration(context.createConfigurationContext(new Configuration())
                    .getResources().getConfiguration());
            if (locale != null) {
                config.setLocale(locale);
            }
            resources = context.createConfigurationContext(config).getResources();
        }
        return resources;
    }
}
