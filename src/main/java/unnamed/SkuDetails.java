package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product's details, read from the store's SKU JSON.
 */
public class SkuDetails {
    private final String json;
    private final String sku;
    private final long priceAmountMicros;
    private final String priceText;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        sku = o.optString("productId");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceText = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /** The formatted price with its currency, e.g. "$23.99". */
    public String getPriceText() {
        return priceText;
    }

    public String getOriginalJson() {
        return json;
    }
}
