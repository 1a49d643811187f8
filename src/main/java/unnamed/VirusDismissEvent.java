package unnamed;

/** Posted when a recorded virus is removed. */
public class VirusDismissEvent {
    public final String packageName;

    public VirusDismissEvent(String packageName) {
        this.packageName = packageName;
    }
}
