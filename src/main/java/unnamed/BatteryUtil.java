/*
 * Reads the current battery charge as a whole percentage from the sticky battery-changed
 * broadcast. A receiver that ignores every broadcast is used only to make the registration call.
 * The result is 0 when the broadcast can't be read, or when it reports a zero level or a zero
 * scale.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtil {

    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = null;
        BroadcastReceiver receiver = null;

        try {
            receiver = createBatteryReceiver();
            // registerReceiver returns the sticky battery broadcast at once. The receiver exists
            // only to make this call and is unregistered on every path where it was registered.
            batteryIntent = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ex) {
            // Registration failed, so clearing the receiver keeps the later checks from
            // unregistering something that was never registered.
            receiver = null;
        }

        if (batteryIntent == null) {
            if(receiver != null) {
                context.unregisterReceiver(receiver);
            }
            return 0;
        }

        // Get the battery level
        int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        if (rawlevel == 0) {
            if(receiver != null) {
                context.unregisterReceiver(receiver);
            }
            return 0;
        }

        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // A zero scale would divide by zero below, so the method returns 0 instead.
        if( scale == 0) {
            if(receiver != null) {
                context.unregisterReceiver(receiver);
            }
            return 0;
        }

        if(receiver != null) {
            context.unregisterReceiver(receiver);
        }
        // Integer division truncates: a level of 2 on a scale of 3 gives 200 / 3 = 66.
        return rawlevel * 100 / scale;
    }

    private static BroadcastReceiver createBatteryReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
    }
}
