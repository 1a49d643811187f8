/*
 * SQL for settings_table; key is the primary key, so each key holds a single value.
 */
package unnamed;

public class SettingsTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS settings_table (key TEXT PRIMARY KEY, value TEXT)";
}
