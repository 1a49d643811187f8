/*
 * Turns fixed current figures in mA into drains per minute by dividing each by 60, and returns one
 * SwitchLevelPerMin per name.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The drain of each switch, from typical phone currents in mA.
 */
public class SwitchLevelReader {
    private static final String[] NAMES = {"base", "program", "phone", "wifi", "mobile_data", "bluetooth", "auto_sync", "gps", "screen"};
    /**
     * Parallel to NAMES by position; gps at 50 mA gives 50 / 60, about 0.83 per minute.
     */
    private static final double[] CURRENTS = {5, 2, 8, 25, 40, 10, 5, 50, 200};

    /**
     * The context is not used, and a new list is built on every call.
     */
    public static ArrayList<SwitchLevelPerMin> read(Context context) {
        ArrayList<SwitchLevelPerMin> list = new ArrayList<SwitchLevelPerMin>();
        for (int i = 0; i < NAMES.length; i++) {
            list.add(new SwitchLevelPerMin(NAMES[i], CURRENTS[i] / 60.0));
        }
        return list;
    }
}
