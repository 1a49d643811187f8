package unnamed;

/** Hands on to Logger. */
public class DebugLog {
    public static void log(String tag, String message) {
        Logger.log(tag, message);
    }
}
