/*
 * Holds the SQL for clean_ignore_table and turns the cursor's current row into a CleanIgnoreItem
 * by column name.
 */
package unnamed;

import android.database.Cursor;

/** clean_ignore_table: packages the memory clean leaves alone, by type. */
public class CleanIgnoreTable {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS clean_ignore_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, type INTEGER)";

    public static CleanIgnoreItem fromCursor(Cursor cursor) {
        CleanIgnoreItem item = new CleanIgnoreItem();
        // getColumnIndexOrThrow throws if the query left out a column, so the cursor must select
        // _id, package_name and type.
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
        item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        return item;
    }
}
