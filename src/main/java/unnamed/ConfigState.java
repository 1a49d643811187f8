package unnamed;

/** Whether the app config has been loaded (set by RemoteConfig). */
public class ConfigState {
    private static volatile boolean ready;

    public static boolean isReady() {
        return ready;
    }

    static void setReady() {
        ready = true;
    }
}
