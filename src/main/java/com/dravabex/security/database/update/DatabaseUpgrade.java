/*
 * Runs the same fixed statement list whatever old and new version numbers it receives. Everything
 * runs inside one transaction, so the file ends up with either all statements applied or none.
 */
package com.dravabex.security.database.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import unnamed.BoostTableSql;
import unnamed.CleanIgnoreTable;
import unnamed.ExtraTableSql;
import unnamed.LockerTableSql;
import unnamed.SceneItemTableSql;
import unnamed.SceneTableSql;
import unnamed.SecureTableSql;
import unnamed.SenseItemTableSql;
import unnamed.SenseTableSql;
import unnamed.SettingsTableSql;
import unnamed.TimeTableSql;

/**
 * Brings an older boost.db to the current schema. Every older schema holds a subset of today's
 * tables, so the upgrade adds, in one transaction, each table and index the file lacks; rows
 * already there are kept.
 */
public class DatabaseUpgrade {
    /**
     * Each index statement follows its own table's create statement, since an index needs its
     * table to exist. The literal statements at the end use IF NOT EXISTS, so rerunning them
     * leaves existing tables and rows untouched.
     */
    private static final String[] SCHEMA = {
            BoostTableSql.CREATE_SQL, CleanIgnoreTable.CREATE_SQL, SenseTableSql.CREATE_SQL,
            SecureTableSql.CREATE_SQL, SecureTableSql.INDEX_SQL, LockerTableSql.CREATE_SQL,
            LockerTableSql.INDEX_SQL, SceneTableSql.CREATE_SQL, SceneTableSql.INDEX_SQL,
            SceneItemTableSql.CREATE_SQL, SceneItemTableSql.INDEX_SQL, SenseItemTableSql.CREATE_SQL,
            SettingsTableSql.CREATE_SQL, ExtraTableSql.CREATE_SQL, TimeTableSql.CREATE_SQL,
            "CREATE TABLE IF NOT EXISTS [ignore_list_table] (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, UNIQUE (package_name) ON CONFLICT REPLACE)",
            "create table if not exists applock_secure (key text, value text)",
            "create table if not exists applock_locker (componentname text)",
            "create table if not exists applock_sense (id numeric, title text, has_delete numeric, has_editer numeric, isAllLocked numeric, isAllUnlocked numeric, action text, position numeric)",
            "create table if not exists applock_sense_item (scene_id numeric,componentname text)"};

    public DatabaseUpgrade(Context context) {
    }

    public void upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If any statement throws, endTransaction runs without setTransactionSuccessful, so SQLite
        // rolls back every statement already run in this call and the exception reaches the
        // caller.
        db.beginTransaction();
        try {
            // Example: a file that already has ignore_list_table skips that statement, keeping its
            // rows, and the loop goes on to the next.
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
