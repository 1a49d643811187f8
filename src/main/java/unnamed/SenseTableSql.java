/*
 * SQL that creates sense_table, with auto-incremented ids and a title, action and position.
 */
package unnamed;

public class SenseTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS sense_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, action TEXT, position INTEGER)";
}
