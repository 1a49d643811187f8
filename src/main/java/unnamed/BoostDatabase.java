/*
 * Opens the "boost.db" SQLite database at schema version 8, creates every app-lock, boost,
 * ignore-list and settings table in one transaction when the file is new, and hands version
 * upgrades to DatabaseUpgrade. The constructor opens the writable database at once. If the
 * inherited valid flag is false after that open, the file is closed, deleted and reopened, so
 * onCreate builds the full schema again. If the open throws, the file is only deleted. After the
 * creation transaction ends, onCreate records the first start time and the install time in
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.database.update.DatabaseUpgrade;

public class BoostDatabase extends SQLiteHelperBase {

   private Context context;

   public BoostDatabase(Context context) {
      // Version 8 here must match the upper bound checked in onUpgrade.
      super(context, "boost.db", 8);
      this.context = context;
      try {
         // Opening here runs onCreate or onUpgrade during construction rather than on the first
         // query.
         SQLiteDatabase db = getWritableDatabase();
         if (!valid) {
            // The handle is closed first so the file is not still held open when it is deleted.
            if (db != null) {
               db.close();
            }
            context.deleteDatabase("boost.db");
            // Reopening creates an empty file, so onCreate runs again and builds the full schema.
            getWritableDatabase();
         }
      } catch (Exception e) {
         // The file is deleted but not reopened here; the next getWritableDatabase call recreates
         // it.
         context.deleteDatabase("boost.db");
      }
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // If any statement throws, endTransaction runs without setTransactionSuccessful, so every
      // table created so far is rolled back and no partial schema remains.
      db.beginTransaction();
      try {
         // initialize applock and boost table
         db.execSQL(BoostTableSql.CREATE_SQL);
         // ON CONFLICT REPLACE makes inserting an existing package_name replace the old row, so a
         // package appears only once.
         db.execSQL("CREATE TABLE IF NOT EXISTS [ignore_list_table] (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, UNIQUE (package_name) ON CONFLICT REPLACE)");
         // Seeding uses the same db inside the open transaction, so seeded rows roll back with the
         // tables if a later statement fails.
         IgnoreListSeeder.seed(context, db);

         // new clean memory ignore table
         db.execSQL(CleanIgnoreTable.CREATE_SQL);

         db.execSQL("create table applock_secure (key text, value text)");
         db.execSQL("create table applock_locker (componentname text)");
         db.execSQL(
            "create table applock_sense (id numeric, title text, has_delete numeric, has_editer numeric, isAllLocked numeric, isAllUnlocked numeric, action text, position numeric)");
         db.execSQL("create table applock_sense_item (scene_id numeric,componentname text)");

         db.execSQL(SenseTableSql.CREATE_SQL);
         db.execSQL(SecureTableSql.CREATE_SQL);
         db.execSQL(SecureTableSql.INDEX_SQL);
         db.execSQL(LockerTableSql.CREATE_SQL);
         db.execSQL(LockerTableSql.INDEX_SQL);
         db.execSQL(SceneTableSql.CREATE_SQL);
         db.execSQL(SceneTableSql.INDEX_SQL);
         db.execSQL(SceneItemTableSql.CREATE_SQL);
         db.execSQL(SceneItemTableSql.INDEX_SQL);
         db.execSQL(SenseItemTableSql.CREATE_SQL);
         db.execSQL(SettingsTableSql.CREATE_SQL);
         db.execSQL(ExtraTableSql.CREATE_SQL);
         db.execSQL(TimeTableSql.CREATE_SQL);
         // Reached only when every statement above succeeded.
         created = true;
         db.setTransactionSuccessful();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         db.endTransaction();
      }
      // Runs after the transaction ends, whether it committed or rolled back.
      PreferenceEditor editor = PreferenceEditor.of(context);
      editor.begin();
      editor.putLong("key_first_start_app_time", System.currentTimeMillis());
      editor.putLong("key_install_after_170_first_time",
         InstallTimeUtil.getInstallTime(SecurityApplication.getAppContext()));
      editor.commit();
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Ignores downgrades and versions outside 1..8. For example, old 9 and new 8 returns with no
      // change.
      if (oldVersion < 1 || oldVersion > newVersion || newVersion > 8) {
         return;
      }
      new DatabaseUpgrade(context).upgradeDb(db, oldVersion, newVersion);
   }
}
