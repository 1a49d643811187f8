package unnamed;

/**
 * What one switch (Wi-Fi, GPS, the screen at full brightness, ...) drains from the battery per
 * minute while it is on, in mAh.
 */
public class SwitchLevelPerMin {
    public final String name;
    public final double levelPerMin;

    public SwitchLevelPerMin(String name, double levelPerMin) {
        this.name = name;
        this.levelPerMin = levelPerMin;
    }
}
