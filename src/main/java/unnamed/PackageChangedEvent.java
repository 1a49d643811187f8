/*
 * Carries the package name of an installed app; the field is public and final, and the getter
 * returns it.
 */
package unnamed;

/**
 * An app was installed.
 */
public class PackageChangedEvent {
    public final String packageName;

    public PackageChangedEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
