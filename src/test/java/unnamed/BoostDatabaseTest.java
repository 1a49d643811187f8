/*
 * Robolectric tests for the app's boost.db SQLite file. They check that app start creates a
 * version 8 schema with its tables, seed ignore rows and first-start preference keys. A version 1
 * file is expected to be upgraded in place, keeping its rows without reseeding, and a version 9
 * file to be rebuilt and reseeded. The clean-ignore reader is expected to return only type 4 rows,
 * newest first. The helpers open the file directly with SQLiteDatabase, so assertions read what is
 * on disk rather than what BoostDatabase reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostDatabaseTest {
    /**
     * The first test asserts keys and tables without creating anything itself, so it depends on
     * the application start that Robolectric runs for this test having built them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks the name up in sqlite_master with a bound parameter and returns true when at least one
     * row matches; the finally block closes the cursor even if moveToFirst throws.
     */
    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Returns true when any row of ignore_list_table has that package_name, so duplicate rows
     * still give true.
     */
    private static boolean isIgnored(SQLiteDatabase db, String pkg) {
        Cursor c = db.query("ignore_list_table", null, "package_name=?", new String[]{pkg}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The tables and indexes of the file, SQLite's own left out. */
    private List<String> schema() {
        SQLiteDatabase db = openFile();
        // The NOT LIKE filter drops SQLite's internal tables, such as sqlite_sequence created for
        // AUTOINCREMENT, and the query also drops the platform's android_metadata table, leaving
        // only the app's own tables and indexes; ordering by name lets two lists be compared with
        // equals.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name", null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        db.close();
        return names;
    }

    private SQLiteDatabase openFile() {
        // This creates an empty file if none exists, which is why writeFile makes the parent
        // directories first.
        return SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("boost.db"), null);
    }

    /** A file of an older or newer schema, holding only the ignore list table. */
    private void writeFile(int version) {
        // Deleting first keeps the CREATE TABLE below from clashing with the tables that app start
        // already created.
        app.deleteDatabase("boost.db");
        app.getDatabasePath("boost.db").getParentFile().mkdirs();
        SQLiteDatabase db = openFile();
        db.execSQL("CREATE TABLE ignore_list_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)");
        // The version written here is what BoostDatabase compares with 8: 1 takes the upgrade path
        // and 9 the newer-file path.
        db.setVersion(version);
        db.close();
        // Removing this key lets tests tell a fresh creation, which writes it again, from an
        // upgrade, which leaves it absent.
        new PreferenceStore(app).remove("key_first_start_app_time");
    }

    @Test
    public void appStartCreatesTheDatabaseSeedAndFirstStartKeys() {
        PreferenceStore store = new PreferenceStore(app);
        assertTrue(store.contains("key_first_start_app_time"));
        assertTrue(store.contains("key_install_after_170_first_time"));
        SQLiteDatabase db = openFile();
        assertEquals(8, db.getVersion());
        for (String table : new String[]{"clean_ignore_table", "applock_secure", "secure_table", "scene_item_table", "time_table"}) {
            assertTrue(table, hasTable(db, table));
        }
        assertTrue(isIgnored(db, app.getPackageName()));
        assertTrue(isIgnored(db, "com.android.systemui"));
        db.close();
    }

    @Test
    public void upgradeAddsMissingTablesAndKeepsRows() {
        // The schema built at app start is the reference that the upgraded file must match
        // exactly, indexes included.
        List<String> fresh = schema();
        writeFile(1);
        SQLiteDatabase db = openFile();
        db.execSQL("INSERT INTO ignore_list_table (package_name) VALUES (?)", new Object[]{"com.kept"});
        db.close();
        // Constructing and closing BoostDatabase is expected to be enough to bring the file from
        // version 1 to 8.
        new BoostDatabase(app).close();
        assertEquals(fresh, schema());
        db = openFile();
        assertEquals(8, db.getVersion());
        assertTrue(isIgnored(db, "com.kept"));
        assertFalse("no seed on upgrade", isIgnored(db, "com.android.systemui"));
        db.close();
        assertFalse(new PreferenceStore(app).contains("key_first_start_app_time"));
    }

    @Test
    public void fileOfNewerSchemaIsRebuilt() {
        // A version above 8 is expected to be dropped and recreated, so the seed row and the
        // first-start key both come back.
        writeFile(9);
        new BoostDatabase(app).close();
        SQLiteDatabase db = openFile();
        assertEquals(8, db.getVersion());
        assertTrue(isIgnored(db, "com.android.systemui"));
        db.close();
        assertTrue(new PreferenceStore(app).contains("key_first_start_app_time"));
    }

    @Test
    public void ignoreListHoldsTypeFourRowsNewestFirst() {
        BoostDatabase database = new BoostDatabase(app);
        SQLiteDatabase db = database.getWritableDatabase();
        // Types 4, 1 and 4 go in that order, so the reader must drop com.b and put the later com.c
        // ahead of com.a.
        String[][] rows = {{"com.a", "4"}, {"com.b", "1"}, {"com.c", "4"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("package_name", row[0]);
            values.put("type", Integer.parseInt(row[1]));
            db.insert("clean_ignore_table", null, values);
        }
        List<CleanIgnoreItem> items = new CleanIgnoreReader(app, database).getIgnoreList();
        assertEquals(2, items.size());
        assertEquals("com.c", items.get(0).packageName);
        assertEquals("com.a", items.get(1).packageName);
        database.close();
    }
}
