package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/** Sizes in pixels from the display metrics of a context. */
public class DensityUtil {
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The radius, 100 dp in pixels, that the pulse rings take when their bounds have no height. */
    public static float getDefaultRadius() {
        return DimenUtils.dpToPx(100);
    }

    /** "widthxheight" in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
