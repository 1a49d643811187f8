package unnamed;

/**
 * The Home key was pressed; keyCode is the one its receiver was registered with.
 */
public class HomeKeyEvent {
    private final int keyCode;

    public HomeKeyEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
