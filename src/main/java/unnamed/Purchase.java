/*
 * Parses a purchase JSON string once, in the constructor, and keeps both the raw text and the
 * fields read from it. Text that is not a JSON object throws JSONException, while missing keys
 * fall back to an empty string, 0 or false.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One subscription purchase, read from the store's purchase JSON.
 */
public class Purchase {
    private final String json;
    private final String orderId;
    private final String sku;
    private final String token;
    private final int purchaseState;
    private final boolean autoRenewing;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        // Takes purchaseToken when present, otherwise the token key, and an empty string when
        // neither key exists.
        token = o.optString("purchaseToken", o.optString("token"));
        purchaseState = o.optInt("purchaseState", 0);
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /**
     * Whether a purchase counts as active depends only on the auto-renew flag; purchaseState is
     * not looked at.
     */
    public boolean isActive() {
        return isAutoRenewing();
    }

    public String getOriginalJson() {
        return json;
    }
}
