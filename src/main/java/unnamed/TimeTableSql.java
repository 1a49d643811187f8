/*
 * SQL for time_table, which stores one integer time per unique key.
 */
package unnamed;

public class TimeTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS time_table (key TEXT PRIMARY KEY, time INTEGER)";
}
