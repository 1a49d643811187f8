package unnamed;

/**
 * The outcome of a scan: its threat level (see ThreatLevels).
 */
public class ScanResult {
    private final int threatLevel;

    public ScanResult(int threatLevel) {
        this.threatLevel = threatLevel;
    }

    public int getThreatLevel() {
        return threatLevel;
    }
}
