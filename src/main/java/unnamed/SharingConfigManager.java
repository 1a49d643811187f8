/*
 * Lazily created singleton holding one flag, false at first, that callers set and read to decide
 * whether the sharing config must be loaded again.
 */
package unnamed;

/**
 * The sharing config's reload flag.
 */
public class SharingConfigManager {
    private static SharingConfigManager instance;
    private boolean reload;

    public static synchronized SharingConfigManager getInstance() {
        if (instance == null) {
            instance = new SharingConfigManager();
        }
        return instance;
    }

    public boolean needsReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }
}
