package unnamed;

/**
 * Receives the system events a SystemEventWatcher sees.
 */
public interface SystemEventListener {
    void onHomePressed();

    void onRecentAppsPressed();

    void onScreenOff();
}
