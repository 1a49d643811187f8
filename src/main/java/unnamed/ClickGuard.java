package unnamed;

import android.view.View;

/** Tells a click that follows the last one within 500 ms apart. */
public class ClickGuard {
    private static final long INTERVAL = 500;
    private long lastClickTime;

    public boolean isFastClick(View v) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
