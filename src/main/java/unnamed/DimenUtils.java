package unnamed;

import android.content.Context;

/** Sizes in pixels from the display density that init() reads. */
public class DimenUtils {
    public static float density = 1.0f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
