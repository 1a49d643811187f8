/*
 * Casts findViewById's result to the type the caller assigns it to, so a wrong type fails with
 * ClassCastException at the caller, and an unknown id gives null.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/** Typed view lookups. */
public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
