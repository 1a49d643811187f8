package unnamed;

import android.content.Context;

import com.dravabex.security.R;
import com.dravabex.security.function.applock.model.bean.LockerItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sort order of the lockable apps and the packages recommended for locking.
 */
public class LockerHelper {

    /** Sorts the items by title, in the order of the device's language. */
    public static void sortItems(List<LockerItem> items) {
        final Collator collator = Collator.getInstance();
        Collections.sort(items, new Comparator<LockerItem>() {
            @Override
            public int compare(LockerItem o1, LockerItem o2) {
                return collator.compare(o1.getTitle(), o2.getTitle());
            }
        });
    }

    /** The recommended packages, most important first. */
    public static String[] getRecommendedPackages(Context context) {
        return context.getResources().getStringArray(R.array.applock_recommended_packages);
    }
}
