package unnamed;

import com.dravabex.security.application.SecurityApplication;

/**
 * Sets the shared context of the power classes and keeps the endurance monitor running.
 */
public class PowerModeManager {
    private static PowerModeManager instance;
    private final EnduranceMonitor enduranceMonitor;

    private PowerModeManager() {
        ContextBase.context = SecurityApplication.getAppContext();
        enduranceMonitor = EnduranceMonitor.getInstance();
    }

    public static synchronized PowerModeManager getInstance() {
        if (instance == null) {
            instance = new PowerModeManager();
        }
        return instance;
    }
}
