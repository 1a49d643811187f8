package unnamed;

/**
 * Posted when the found threats have all been dealt with.
 */
public class ThreatsClearedEvent {
}
