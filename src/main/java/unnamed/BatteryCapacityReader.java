package unnamed;

import android.content.Context;

public class BatteryCapacityReader {
    /**
     * Battery capacity in mAh from the system's power profile; 0 when it cannot be read.
     */
    public static double getCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            return (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Throwable e) {
            return 0;
        }
    }
}
