package unnamed;

/** One row of clean_ignore_table. */
public class CleanIgnoreItem {
    public long id;
    public String packageName;
    public int type;
}
