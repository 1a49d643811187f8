package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.service.GuardService;

/**
 * Keeps the guard service running while the ongoing notification is on.
 */
public class OngoingServiceController extends StartStopTask {
    private static OngoingServiceController instance;

    public static synchronized OngoingServiceController getInstance() {
        if (instance == null) {
            instance = new OngoingServiceController();
        }
        return instance;
    }

    /** Takes up the running state again, as on app start with the setting on. */
    public void resume() {
        running = true;
        onResume();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        Context context = SecurityApplication.getAppContext();
        context.startService(GuardService.getStartIntent(context));
        // Draws the notification with the current state, Wi-Fi protection included.
        SecurityApplication.postEvent(new WifiStatusEvent(WifiProtection.getInstance().isEnabled()));
    }

    @Override
    public void onStop() {
    }
}
