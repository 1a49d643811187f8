package unnamed;

/** Posted by NetworkMonitor when it sees a network connection. */
public class ConnectedEvent {
}
