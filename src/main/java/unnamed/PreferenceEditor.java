/*
 * Groups several writes to the security_preferences file into one editor and writes them together
 * on commit. begin must come before putLong and commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Batched writes to the app's store (the file of PreferenceStore). */
public class PreferenceEditor {
    private final SharedPreferences preferences;
    /**
     * Null until begin, so putLong or commit before begin throws a NullPointerException.
     */
    private SharedPreferences.Editor editor;

    private PreferenceEditor(Context context) {
        preferences = context.getSharedPreferences(PreferenceStore.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceEditor of(Context context) {
        return new PreferenceEditor(context);
    }

    public void begin() {
        editor = preferences.edit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    public void commit() {
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }
}
