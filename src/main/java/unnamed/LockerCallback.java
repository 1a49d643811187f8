package unnamed;

import com.dravabex.security.function.applock.model.bean.LockerGroup;
import com.dravabex.security.function.applock.model.bean.LockerItem;

import java.util.List;

/**
 * Results of LockerManager, delivered on the main thread. A caller overrides the one it asks for.
 */
public class LockerCallback {
    public void onGroupLoaded(LockerGroup group) {
    }

    public void onItemsLoaded(List<LockerItem> items) {
    }
}
