package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;

/**
 * The device's security status: 0 safe, 1 suspicious, 2 in danger (a recorded virus).
 */
public class SecurityStatusManager {
    public static final int STATUS_SAFE = 0;
    public static final int STATUS_SUSPICIOUS = 1;
    public static final int STATUS_DANGER = 2;
    private static SecurityStatusManager instance;
    private int status = STATUS_SAFE;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SecurityStatusManager();
            instance.status = instance.computeStatus();
        }
    }

    public static synchronized SecurityStatusManager getInstance() {
        if (instance == null) {
            init(SecurityApplication.getAppContext());
        }
        return instance;
    }

    public int getSecurityStatus() {
        return status;
    }

    /** Recomputes the status from the virus records and posts LevelChangedEvent on a change. */
    public void refreshStatus() {
        int newStatus = computeStatus();
        if (newStatus != status) {
            status = newStatus;
            SecurityApplication.postEvent(new LevelChangedEvent(newStatus));
        }
    }

    /** The app locker was opened: the status is looked at again. */
    public void onAppLockerEntered() {
        refreshStatus();
    }

    private int computeStatus() {
        return VirusRecordManager.getInstance().hasRecords() ? STATUS_DANGER : STATUS_SAFE;
    }
}
