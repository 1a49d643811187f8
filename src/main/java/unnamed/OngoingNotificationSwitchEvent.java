package unnamed;

/**
 * Posted when the ongoing-notification setting is switched on or off.
 */
public class OngoingNotificationSwitchEvent {
    private final boolean enabled;

    public OngoingNotificationSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
