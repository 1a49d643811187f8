package unnamed;

/**
 * Posted when a scan has finished. Scan type 0 is the full virus scan.
 */
public class ScanCompletedEvent {
    public final ScanResult scanResult;
    private final int scanType;

    public ScanCompletedEvent(ScanResult scanResult) {
        this(scanResult, 0);
    }

    public ScanCompletedEvent(ScanResult scanResult, int scanType) {
        this.scanResult = scanResult;
        this.scanType = scanType;
    }

    public int getScanType() {
        return scanType;
    }

    /** The scan counts as having found threats when its result is dangerous. */
    public int getThreatCount() {
        return ThreatLevels.isDangerous(scanResult.getThreatLevel()) ? 1 : 0;
    }
}
