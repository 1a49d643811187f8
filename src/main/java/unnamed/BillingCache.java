/*
 * Keeps billing data and the notification-app map as JSON strings in PreferenceStore. SKU details
 * and purchases are stored as a JSON array of each item's original JSON and rebuilt through
 * readJsonList. The notification apps are one JSON object mapping package name to an int. The
 * synchronized methods read it, change it and write it back whole.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Cached billing data (purchases, SKU details) and the chosen notification apps, kept in the
 * app's store.
 */
public class BillingCache {
    private final Context context;

    public BillingCache(Context context) {
        this.context = context;
    }

    // Billing: the store's JSON of each SKU detail and purchase, kept for offline use.
    private static final String KEY_SKU_DETAILS = "key_billing_sku_details";
    /**
     * Holds the time of the last saveSkuDetails in milliseconds.
     */
    private static final String KEY_SKU_DETAILS_TIME = "key_billing_sku_details_time";
    private static final String KEY_PURCHASES = "key_billing_purchases";

    /**
     * An entry that fails to parse is logged and skipped, so the list can be shorter than what was
     * saved.
     */
    public List<SkuDetails> getSkuDetailsList() {
        List<SkuDetails> list = new ArrayList<>();
        for (String json : readJsonList(KEY_SKU_DETAILS)) {
            try {
                list.add(new SkuDetails(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /** Saves the details and the time of saving, which decides when they are fetched again. */
    public void saveSkuDetails(List<SkuDetails> list) {
        JSONArray array = new JSONArray();
        for (SkuDetails details : list) {
            array.put(details.getOriginalJson());
        }
        PreferenceStore store = new PreferenceStore(context);
        store.putString(KEY_SKU_DETAILS, array.toString());
        store.putLong(KEY_SKU_DETAILS_TIME, System.currentTimeMillis());
    }

    /**
     * Returns 0 when details were never saved.
     */
    public long getSkuDetailsSaveTime() {
        return new PreferenceStore(context).getLong(KEY_SKU_DETAILS_TIME, 0);
    }

    public List<Purchase> getPurchases() {
        List<Purchase> list = new ArrayList<>();
        for (String json : readJsonList(KEY_PURCHASES)) {
            try {
                list.add(new Purchase(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Replaces the whole stored list, so purchases missing from the argument are dropped.
     */
    public void savePurchases(List<Purchase> list) {
        JSONArray array = new JSONArray();
        for (Purchase purchase : list) {
            array.put(purchase.getOriginalJson());
        }
        new PreferenceStore(context).putString(KEY_PURCHASES, array.toString());
    }

    // Notification apps: package name -> value, one JSON object in the store.
    private static final String KEY_NOTIFICATION_APPS = "key_notification_apps";

    /**
     * A parse failure part-way through returns the entries read before it; a missing key parses
     * "{}" and returns an empty map.
     */
    public synchronized HashMap<String, Integer> getNotificationApps() {
        HashMap<String, Integer> apps = new HashMap<>();
        try {
            JSONObject object = new JSONObject(new PreferenceStore(context).getString(KEY_NOTIFICATION_APPS, "{}"));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String packageName = keys.next();
                apps.put(packageName, object.getInt(packageName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * Reading, changing and saving happen under one lock, so two concurrent adds cannot overwrite
     * each other. A name already present is simply set to 1 again.
     */
    public synchronized void addNotificationApps(List<String> packageNames) {
        HashMap<String, Integer> apps = getNotificationApps();
        for (String packageName : packageNames) {
            apps.put(packageName, 1);
        }
        saveNotificationApps(apps);
    }

    /**
     * Removing a name that is absent still rewrites the same map.
     */
    public synchronized void removeNotificationApp(String packageName) {
        HashMap<String, Integer> apps = getNotificationApps();
        apps.remove(packageName);
        saveNotificationApps(apps);
    }

    /**
     * Only the synchronized methods above call this, so the write happens while the lock is held.
     */
    private void saveNotificationApps(HashMap<String, Integer> apps) {
        new PreferenceStore(context).putString(KEY_NOTIFICATION_APPS, new JSONObject(apps).toString());
    }

    private List<String> readJsonList(String key) {
        List<String> list = new ArrayList<>();
        try {
            // A missing key falls back to "[]" and yields an empty list; corrupt JSON is logged,
            // and the entries read before the error are returned.
            JSONArray array = new JSONArray(new PreferenceStore(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
