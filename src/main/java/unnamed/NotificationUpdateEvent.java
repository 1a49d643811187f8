package unnamed;

/**
 * Asks the ongoing notification to redraw.
 */
public class NotificationUpdateEvent {
}
