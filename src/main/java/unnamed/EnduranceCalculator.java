package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Remaining battery time in minutes: the charge left (level percent of the capacity in mAh)
 * divided by the drain per minute of the base load, the running programs and each switch that
 * is on.
 */
public class EnduranceCalculator {

    /**
     * A state other than 0 counts as on. Brightness runs 0..255; -2 (automatic) counts as half.
     * Without a drain list nothing is drained, and 0 is returned.
     */
    public static int calculate(Context context, int batteryLevel, int programCount, int wifiState,
                                int mobileDataState, int phoneState, int bluetoothState,
                                int autoSyncState, int screenBrightness, double batteryCapacity,
                                int gpsState, ArrayList<SwitchLevelPerMin> switchLevels) {
        double drain = drainOf(switchLevels, "base") + programCount * drainOf(switchLevels, "program");
        drain += onDrain(switchLevels, "phone", phoneState) + onDrain(switchLevels, "wifi", wifiState)
                + onDrain(switchLevels, "mobile_data", mobileDataState)
                + onDrain(switchLevels, "bluetooth", bluetoothState)
                + onDrain(switchLevels, "auto_sync", autoSyncState) + onDrain(switchLevels, "gps", gpsState);
        double brightness = screenBrightness == -2 ? 0.5 : Math.max(0, Math.min(255, screenBrightness)) / 255.0;
        drain += brightness * drainOf(switchLevels, "screen");
        if (drain <= 0) {
            return 0;
        }
        return (int) (batteryLevel / 100.0 * batteryCapacity / drain);
    }

    private static double onDrain(ArrayList<SwitchLevelPerMin> switchLevels, String name, int state) {
        return state != 0 ? drainOf(switchLevels, name) : 0;
    }

    private static double drainOf(ArrayList<SwitchLevelPerMin> switchLevels, String name) {
        if (switchLevels != null) {
            for (SwitchLevelPerMin level : switchLevels) {
                if (level.name.equals(name)) {
                    return level.levelPerMin;
                }
            }
        }
        return 0;
    }
}
