package unnamed;

import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.function.applock.activity.InitializationPasswordActivity;

/**
 * Opens the lock screen, which asks for the app-lock password before the package opens.
 */
public class LockScreenLauncher {
    private static LockScreenLauncher instance;

    public static synchronized LockScreenLauncher getInstance() {
        if (instance == null) {
            instance = new LockScreenLauncher();
        }
        return instance;
    }

    public void showLockScreen(String packageName) {
        SecurityApplication app = SecurityApplication.getInstance();
        app.startActivity(InitializationPasswordActivity.newUnlockIntent(app, packageName));
    }
}
