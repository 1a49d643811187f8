/*
 * Holds the SQL that creates extra_table, a key-value table where each text key is unique.
 */
package unnamed;

public class ExtraTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS extra_table (key TEXT PRIMARY KEY, value TEXT)";
}
