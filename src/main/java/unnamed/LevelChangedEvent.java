package unnamed;

/**
 * Posted when the warning level changes.
 */
public class LevelChangedEvent {
    private final int level;

    public LevelChangedEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
