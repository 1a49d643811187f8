package unnamed;

/**
 * Threat levels of a scan result, as the security status counts them.
 */
public class ThreatLevels {
    public static final int SAFE = 0;
    public static final int SUSPICIOUS = 1;
    public static final int DANGER = 2;

    public static boolean isDangerous(int level) {
        return level >= DANGER;
    }
}
