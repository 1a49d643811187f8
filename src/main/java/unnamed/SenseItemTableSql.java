/*
 * SQL that creates sense_item_table, which pairs sense ids with component names, with no index.
 */
package unnamed;

public class SenseItemTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS sense_item_table (sense_id INTEGER, component_name TEXT)";
}
