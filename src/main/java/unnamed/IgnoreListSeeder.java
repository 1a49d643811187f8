/*
 * Seeds ignore_list_table with this app's own package first and then with each name in the
 * default_core_list array resource. Every name goes in as one row through the same insert helper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravabex.security.R;

/** Fills ignore_list_table with the app itself and the core apps. */
public class IgnoreListSeeder {
    public static void seed(Context context, SQLiteDatabase db) {
        insert(db, context.getPackageName());
        for (String packageName : context.getResources().getStringArray(R.array.default_core_list)) {
            insert(db, packageName);
        }
    }

    private static void insert(SQLiteDatabase db, String packageName) {
        ContentValues values = new ContentValues();
        // Only package_name is set, so any other column of the row takes its table default.
        values.put("package_name", packageName);
        db.insert("ignore_list_table", null, values);
    }
}
