package unnamed;

/** Posted by RemoteConfig once the config is loaded. */
public class ConfigReadyEvent {
}
