/*
 * SQL for a key-value secure_table indexed on key; key is not unique, so the same key can appear
 * more than once.
 */
package unnamed;

public class SecureTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS secure_table (key TEXT, value TEXT)";
    public static final String INDEX_SQL = "CREATE INDEX IF NOT EXISTS secure_table_key ON secure_table (key)";
}
