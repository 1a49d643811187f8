package unnamed;

import android.content.Context;

/** Opens the app's database at start, so it is created or upgraded before first use. */
public class StorageManager {
    private static BoostDatabase database;

    public static synchronized void init(Context context) {
        if (database != null) {
            database.close();
        }
        database = new BoostDatabase(context);
    }
}
