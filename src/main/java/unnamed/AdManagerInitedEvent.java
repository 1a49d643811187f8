package unnamed;

/**
 * The ad SDK is set up: the ad caches may load from now on.
 */
public class AdManagerInitedEvent {
}
