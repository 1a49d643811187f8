package unnamed;

import android.content.Context;

/**
 * Cached billing data (purchases, SKU details) and the chosen notification apps, kept in the
 * app's store.
 */
public class BillingCache {
    private final Context context;

    public BillingCache(Context context) {
        this.context = context;
    }
}
