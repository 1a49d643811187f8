/*
 * SQL that creates scene_table, whose rows get auto-incremented ids, plus an index on position; IF
 * NOT EXISTS lets both statements run again on an existing database.
 */
package unnamed;

public class SceneTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS scene_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, has_delete INTEGER, has_editor INTEGER, is_all_locked INTEGER, is_all_unlocked INTEGER, action TEXT, position INTEGER)";
    public static final String INDEX_SQL = "CREATE INDEX IF NOT EXISTS scene_table_position ON scene_table (position)";
}
