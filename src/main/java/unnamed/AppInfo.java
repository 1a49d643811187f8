/*
 * Mutable app entry holding a package name, a display label and a selection flag.
 */
package unnamed;

public class AppInfo {
    public String packageName;
    public String label;
    public boolean selected;
}
