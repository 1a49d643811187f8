/*
 * Keeps SKU details and owned purchases in two maps, both keyed by SKU. Lists from a billing query
 * are merged in, and single entries are then looked up by SKU.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's owned purchases and the known SKU details, each keyed by SKU.
 */
public class Inventory {
    /**
     * LinkedHashMap keeps the first-added order; adding an SKU again replaces its value but keeps
     * its place.
     */
    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public void addSkuDetails(List<SkuDetails> list) {
        // A null list adds nothing.
        if (list != null) {
            for (SkuDetails details : list) {
                skuDetails.put(details.getSku(), details);
            }
        }
    }

    public void addPurchases(List<Purchase> list) {
        if (list != null) {
            for (Purchase purchase : list) {
                purchases.put(purchase.getSku(), purchase);
            }
        }
    }

    public List<Purchase> getPurchases() {
        // A new list each call, so a caller's changes never reach the map.
        return new ArrayList<>(purchases.values());
    }

    public List<Purchase> getAllPurchases() {
        return getPurchases();
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
