package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothStateReader {
    /** A BluetoothAdapter state; STATE_OFF where there is no adapter or it cannot be read. */
    public static int getState(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null ? adapter.getState() : BluetoothAdapter.STATE_OFF;
        } catch (SecurityException e) {
            return BluetoothAdapter.STATE_OFF;
        }
    }
}
