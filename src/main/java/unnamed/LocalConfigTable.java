package unnamed;

/**
 * The local config table behind RemoteConfig's defaults. No entry of it is read in this build, so
 * init has nothing to load.
 */
public class LocalConfigTable {

    public static void init() {
    }
}
