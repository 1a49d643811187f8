/*
 * Holds the SQL that creates boost_table, one package name and type per row.
 */
package unnamed;

public class BoostTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS boost_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, type INTEGER)";
}
