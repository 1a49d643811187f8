package unnamed;

/**
 * Posted after the apps chosen for notification handling were saved or removed.
 */
public class NotificationAppsChangedEvent {
}
