package unnamed;

/** SpeedTester has run all its downloads. */
public class SpeedTestFinishedEvent {
}
