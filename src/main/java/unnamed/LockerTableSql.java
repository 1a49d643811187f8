/*
 * SQL for locker_table, which has one text column, component_name, and an index on it. IF NOT
 * EXISTS lets both statements run again without error.
 */
package unnamed;

public class LockerTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS locker_table (component_name TEXT)";
    public static final String INDEX_SQL = "CREATE INDEX IF NOT EXISTS locker_table_component ON locker_table (component_name)";
}
