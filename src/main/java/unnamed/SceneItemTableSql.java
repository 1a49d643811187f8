/*
 * SQL that creates scene_item_table, which pairs scene ids with component names, plus an index on
 * scene_id for lookups by scene.
 */
package unnamed;

public class SceneItemTableSql {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS scene_item_table (scene_id INTEGER, component_name TEXT)";
    public static final String INDEX_SQL = "CREATE INDEX IF NOT EXISTS scene_item_table_scene ON scene_item_table (scene_id)";
}
