package unnamed;

/**
 * Posted when the Wi-Fi protection status turns on or off.
 */
public class WifiStatusEvent {
    private final boolean enabled;

    public WifiStatusEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
