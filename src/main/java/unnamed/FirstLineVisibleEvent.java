package unnamed;

/** Shows (true) or resets (false) the slide menu's first line; posted by the menu's host. */
public class FirstLineVisibleEvent {
    private final boolean visible;

    public FirstLineVisibleEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
