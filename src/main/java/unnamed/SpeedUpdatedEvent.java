package unnamed;

/** A new download speed from SpeedTester, in bytes per second. */
public class SpeedUpdatedEvent {
    public final float speed;

    public SpeedUpdatedEvent(float speed) {
        this.speed = speed;
    }
}
