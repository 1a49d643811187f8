package unnamed;

/**
 * Posted when the app's configuration has been updated.
 */
public class ConfigUpdatedEvent {
}
