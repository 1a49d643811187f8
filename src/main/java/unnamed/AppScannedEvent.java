package unnamed;

/**
 * Posted when a single app has been scanned.
 */
public class AppScannedEvent {
    public final ScanResult scanResult;

    public AppScannedEvent(ScanResult scanResult) {
        this.scanResult = scanResult;
    }
}
