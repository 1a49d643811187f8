package unnamed;

/** Time arithmetic. */
public class TimeUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Whole days from {@code from} to {@code to}. */
    public static int daysBetween(long from, long to) {
        return (int) ((to - from) / DAY_MS);
    }
}
