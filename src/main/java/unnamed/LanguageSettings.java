package unnamed;

import android.content.Context;

/**
 * The app's language setting.
 */
public class LanguageSettings {
    private final Context context;

    public LanguageSettings(Context context) {
        this.context = context;
    }
}
