package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing service helper (the Play Store billing service is not
 * available here). Setup succeeds, the store knows no SKU details, the inventory holds only what
 * was bought through it, and a subscription flow answers that nothing was bought (user
 * cancelled). Nothing here turns answerPaid on: only test code may, by setting the field.
 * Answers come on the main thread, as the service's do.
 */
public class IabHelper {
    /** The store's answer when the user leaves the purchase screen without buying. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean answerPaid;
    private static final List<Purchase> owned = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void setDebugLogging(boolean enable) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                setupDone = true;
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void querySkuDetails(List<String> skus, final OnSkuDetailsListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsReceived(new ArrayList<SkuDetails>());
            }
        });
    }

    public void queryInventoryAsync(final OnInventoryQueryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                inventory.addPurchases(owned);
                listener.onInventoryQueried(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchSubscriptionFlow(Activity activity, final String sku, String itemType, List<String> oldSkus,
                                       int requestCode, final OnPurchaseFinishedListener listener, String extraData)
            throws AsyncOperationException {
        if (!setupDone || disposed) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        if (asyncInProgress) {
            throw new AsyncOperationException("launchSubscriptionFlow");
        }
        asyncInProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (!answerPaid) {
                    listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                            "User canceled."), null);
                    return;
                }
                Purchase purchase;
                try {
                    purchase = new Purchase(new JSONObject().put("orderId", "GPA.order-" + (owned.size() + 1))
                            .put("productId", sku).put("purchaseToken", "token." + sku)
                            .put("purchaseState", 0).put("autoRenewing", true).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.add(purchase);
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            }
        });
    }

    /** No purchase screen is started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    public static class AsyncOperationException extends Exception {
        public AsyncOperationException(String operation) {
            super("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnInventoryQueryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface OnSkuDetailsListener {
        void onSkuDetailsReceived(List<SkuDetails> skuDetails);
    }
}
