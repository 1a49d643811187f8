/*
 * Drives subscription billing through IabHelper: initialize() starts setup, and the setup callback
 * then serves inventory from BillingCache when offline, refreshes SKU details when the cache is
 * empty or older than six hours, or queries inventory directly. Every inventory result passes
 * through notifyInventoryListeners, which first updates the premium flag and then calls each
 * registered InventoryListener. launchPurchaseFlow() needs setup to have called back, starts a
 * subscription purchase, and sends its outcome through mPurchaseFinishedListener to the caller's
 * PurchaseListener. recordPurchase() keeps the subscribed SKU, token and last order id in
 * PreferenceStore so each order is uploaded once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravabex.security.R;
import com.dravabex.security.billing.util.IabBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Manages in-app subscription billing through {@link IabHelper}.
 */

public class BillingManager {

    /**
     * Application context captured in initialize(); used for receiver registration, network
     * checks, toasts and statistics uploads.
     */
    private Context mContext;

    /**
     * Created in initialize() and set to null by dispose(); the inventory callback checks it for
     * null before touching state.
     */
    private IabHelper mHelper;

    /**
     * Registered only after a successful setup; dispose() unregisters it and nulls it so it is not
     * unregistered twice.
     */
    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Listener of the latest launchPurchaseFlow() call; each call overwrites it, and
     * mPurchaseFinishedListener forwards every result to it.
     */
    private PurchaseListener mPurchaseListener;

    /**
     * Set to true by launchPurchaseFlow() when the inventory already holds one of its listed SKUs;
     * only reportPurchaseSuccess() sets it back to false.
     */
    private boolean mPurchaseInProgress = false;

    /**
     * Callback for setup process. This method is called immediately after the setup
     * process is complete.
     */
    private IabHelper.OnSetupFinishedListener mSetupFinishedListener = new IabHelper.OnSetupFinishedListener() {
        // After the first callback, later calls only pass the held inventory to listeners with
        // code 20002.
        public void onSetupFinished(BillingResult result) {
            if (mSetupDone) {
                notifyInventoryListeners(20002, mInventory);
            } else {
                // Setup counts as done even when the result is a failure, so a later initialize()
                // takes its mSetupDone branch instead of starting setup again.
                mSetupDone = true;
                mSetupInProgress = false;

                if (mHelper != null) {
                    // A helper not in its setup-done state and a non-success result are handled
                    // alike: listeners get the result's code and whatever inventory is held,
                    // possibly null.
                    if (!mHelper.isSetupDone()) {
                        notifyInventoryListeners(result.getResponse(), mInventory);
                    } else if (!result.isSuccess()) {
                        notifyInventoryListeners(result.getResponse(), mInventory);
                    } else {
                        // Listens for the purchases-updated broadcast so purchase changes trigger
                        // mBroadcastListener, which re-queries inventory when online.
                        mBroadcastReceiver = new IabBroadcastReceiver(mBroadcastListener);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);

                        List<SkuDetails> skuList = AppComponents.getInstance().getBillingCache().getSkuDetailsList();
                        // Offline: builds the inventory from cached SKU details and purchases and
                        // reports it with code 0 without asking the helper.
                        if (!NetworkUtil.isConnected(mContext)) {
                            // not connect network
                            if (mInventory == null) {
                                // Reuses any inventory already held and adds the cached entries to
                                // it.
                                mInventory = new Inventory();
                            }
                            // add sku details
                            mInventory.addSkuDetails(skuList);
                            // add purchases
                            List<Purchase> purchases = AppComponents.getInstance().getBillingCache().getPurchases();
                            mInventory.addPurchases(purchases);
                            // get inventory from cache.
                            notifyInventoryListeners(0, mInventory);
                        } else {
                            // connect network.
                            BillingCache cache = AppComponents.getInstance().getBillingCache();
                            // Milliseconds since SKU details were last saved; 21600000 ms is six
                            // hours. Example: saved 7 hours ago gives 25200000, at least the
                            // limit, so details are re-queried; saved 2 hours ago with a non-empty
                            // list goes straight to queryInventory().
                            long offset = System.currentTimeMillis() - cache.getSkuDetailsSaveTime();
                            if (skuList == null || skuList.size() == 0 || offset >= 21600000L) {
                                try {
                                    // SKU ids whose details are fetched; mSkuDetailsListener saves
                                    // the reply to the cache and then calls queryInventory(), so
                                    // inventory always follows the detail refresh.
                                    ArrayList<String> mItemSkus = new ArrayList<>();
                                    // 每月299
                                    mItemSkus.add("com.dravabex.security.monthly_premium_299");
                                    // 每年2399
                                    mItemSkus.add("com.dravabex.security.annual_premium_2399");
                                    // 每月299 1天测试
                                    mItemSkus.add("com.dravabex.security_monthly.premium.299.1day.test");
                                    mItemSkus.add("com.dravabex.security_anual.premium.2399.onebutton.test");
                                    // 每年179
                                    mItemSkus.add("com.dravabex.security_annual.premium.179.correct");
                                    // 每年719
                                    mItemSkus.add("com.dravabex.security_annual.premium.719.correct");
                                    // 每月299 2天测试
                                    mItemSkus.add("com.dravabex.security_monthly.premium.299.2day.test");
                                    mItemSkus.add("com.dravabex.security_anual.premium.2399.twobutton.test");
                                    //每月149
                                    mItemSkus.add("com.dravabex.security_monthly.premium.149.sale");
                                    //每年1199
                                    mItemSkus.add("com.dravabex.security_anual.premium.1199.sale");
                                    //每年1699
                                    mItemSkus.add("com.dravabex.security_annual.premium.1699");
                                    mHelper.querySkuDetails(mItemSkus, mSkuDetailsListener);
                                } catch (Exception e) {
                                    // A thrown query is only logged; no inventory callback follows
                                    // from this path.
                                    e.printStackTrace();
                                }
                            } else {
                                // Fresh, non-empty SKU cache: skips the detail query and only
                                // refreshes purchases.
                                queryInventory();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Callback that notifies when a purchase is finished.
     */
    private IabHelper.OnPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // Response 0 is treated as success: a non-null purchase is recorded, and
            // AdLinkOpener.refreshState() runs even when the purchase is null.
            if (result.getResponse() == 0) {
                if (purchase != null) {
                    recordPurchase(purchase.getOrderId(), purchase.getSku(), purchase.getToken());
                }
                AdLinkOpener.refreshState();
            } else {
                // Failure statistics need a SKU, so failures without a purchase object are not
                // reported. entrance is "1" for the first SKU group and "2" for the second; a SKU
                // in neither group is still reported with entrance unset.
                String sku = null;
                if (purchase != null) {
                    sku = purchase.getSku();
                }
                if (sku != null) {
                    Statistics101Bean statisticsBean = Statistics101Bean.create();
                    statisticsBean.operateId = "pre_buy_fail";
                    // Code and message joined by a colon, e.g. code 6 with message "Error" gives
                    // "6:Error".
                    statisticsBean.remark = String.valueOf(result.getResponse()) + ":" + result.getMessage();
                    if (sku.equals("com.dravabex.security.annual_premium_2399")
                            || sku.equals("com.dravabex.security_anual.premium.2399.onebutton.test")
                            || sku.equals("com.dravabex.security_annual.premium.719.correct")
                            || sku.equals("com.dravabex.security_anual.premium.2399.twobutton.test")
                            || sku.equals("com.dravabex.security_anual.premium.1199.sale")
                            || sku.equals("com.dravabex.security_annual.premium.1699")) {
                        statisticsBean.entrance = "1";
                    } else if (sku.equals("com.dravabex.security.monthly_premium_299")
                            || sku.equals("com.dravabex.security_monthly.premium.299.1day.test")
                            || sku.equals("com.dravabex.security_annual.premium.179.correct")
                            || sku.equals("com.dravabex.security_monthly.premium.299.2day.test")
                            || sku.equals("com.dravabex.security_monthly.premium.149.sale")) {
                        statisticsBean.entrance = "2";
                    }
                    StatsReporter.reportBean(statisticsBean);
                }
            }
            // Called for every outcome, so mPurchaseListener must already be set by
            // launchPurchaseFlow() when a result arrives.
            mPurchaseListener.onPurchaseFinished(result, purchase);
        }
    };

    /**
     * Receiver for data billing and data consumption status updates. Such as purchasing
     * or exchanging goods.
     */
    private IabBroadcastReceiver.BroadcastListener mBroadcastListener = new IabBroadcastReceiver.BroadcastListener() {
        @Override
        public void onBroadcastReceived() {
            // Broadcasts received while offline are ignored, not queued.
            if (NetworkUtil.isConnected(mContext)) {
                // Purchases were updated; query the inventory again.
                queryInventory();
            }
        }
    };

    private IabHelper.OnInventoryQueryListener mInventoryQueryListener = new IabHelper.OnInventoryQueryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, Inventory inventory) {
            // Results arriving after dispose() has nulled mHelper are ignored.
            if (mHelper != null) {
                if (result.isFailure()) {
                    // On failure mInventory is left as it was and passed on, possibly null, with
                    // the failure code.
                    notifyInventoryListeners(result.getResponse(), mInventory);
                } else {
                    // Success replaces the held inventory, then merges cached SKU details back in
                    // so getSkuPrice() and getSkuPriceText() still find prices.
                    mInventory = inventory;
                    if (mInventory == null) {
                        mInventory = new Inventory();
                    }
                    List<SkuDetails> skuList = AppComponents.getInstance().getBillingCache().getSkuDetailsList();
                    mInventory.addSkuDetails(skuList);
                    List<Purchase> purchases = mInventory.getPurchases();
                    // Caches the fresh purchase list so the offline branch of setup can rebuild
                    // the inventory later.
                    AppComponents.getInstance().getBillingCache().savePurchases(purchases);
                    Purchase purchase299 = mInventory.getPurchase("com.dravabex.security.monthly_premium_299");
                    Purchase purchase2399 = mInventory.getPurchase("com.dravabex.security.annual_premium_2399");
                    Purchase purchase1DayTest299 = mInventory.getPurchase("com.dravabex.security_monthly.premium.299.1day.test");
                    Purchase purchase1DayTest2399 = mInventory.getPurchase("com.dravabex.security_anual.premium.2399.onebutton.test");
                    Purchase purchase179 = mInventory.getPurchase("com.dravabex.security_annual.premium.179.correct");
                    Purchase purchase719 = mInventory.getPurchase("com.dravabex.security_annual.premium.719.correct");
                    Purchase purchase2DayTest299 = mInventory.getPurchase("com.dravabex.security_monthly.premium.299.2day.test");
                    Purchase purchase2DayTest2399 = mInventory.getPurchase("com.dravabex.security_anual.premium.2399.twobutton.test");
                    Purchase purchase149 = mInventory.getPurchase("com.dravabex.security_monthly.premium.149.sale");
                    Purchase purchase1199 = mInventory.getPurchase("com.dravabex.security_anual.premium.1199.sale");
                    Purchase purchase1699 = mInventory.getPurchase("com.dravabex.security_annual.premium.1699");
                    // Only the first owned SKU in this fixed order is recorded; e.g. owning both
                    // annual_premium_2399 and monthly_premium_299 records only the former.
                    if (purchase2399 != null) {
                        recordPurchase(purchase2399.getOrderId(), purchase2399.getSku(), purchase2399.getToken());
                    } else if (purchase299 != null) {
                        recordPurchase(purchase299.getOrderId(), purchase299.getSku(), purchase299.getToken());
                    } else if (purchase1DayTest2399 != null) {
                        recordPurchase(purchase1DayTest2399.getOrderId(), purchase1DayTest2399.getSku(), purchase1DayTest2399.getToken());
                    } else if (purchase1DayTest299 != null) {
                        recordPurchase(purchase1DayTest299.getOrderId(), purchase1DayTest299.getSku(), purchase1DayTest299.getToken());
                    } else if (purchase719 != null) {
                        recordPurchase(purchase719.getOrderId(), purchase719.getSku(), purchase719.getToken());
                    } else if (purchase179 != null) {
                        recordPurchase(purchase179.getOrderId(), purchase179.getSku(), purchase179.getToken());
                    } else if (purchase2DayTest2399 != null) {
                        recordPurchase(purchase2DayTest2399.getOrderId(), purchase2DayTest2399.getSku(), purchase2DayTest2399.getToken());
                    } else if (purchase2DayTest299 != null) {
                        recordPurchase(purchase2DayTest299.getOrderId(), purchase2DayTest299.getSku(), purchase2DayTest299.getToken());
                    } else if (purchase1199 != null) {
                        recordPurchase(purchase1199.getOrderId(), purchase1199.getSku(), purchase1199.getToken());
                    } else if (purchase149 != null) {
                        recordPurchase(purchase149.getOrderId(), purchase149.getSku(), purchase149.getToken());
                    }
                    else if (purchase1699 != null) {
                        recordPurchase(purchase1699.getOrderId(), purchase1699.getSku(), purchase1699.getToken());
                    } else {
                        // No listed SKU owned: the stored token, SKU and last order id are
                        // dropped, so recordPurchase() treats the next purchase as a first
                        // purchase.
                        clearPurchaseCache();
                    }
                    // Listeners get code 0 here, after the premium flag has been recomputed from
                    // this inventory.
                    notifyInventoryListeners(0, mInventory);
                }
            }
        }
    };

    /**
     * Listeners registered by initialize(); they are called on every inventory result and emptied
     * only by dispose(), so each keeps receiving later refreshes.
     */
    private ArrayList<InventoryListener> mInventoryListeners = new ArrayList<>();

    /**
     * True from the first setup callback until dispose(), whatever the setup result.
     */
    private boolean mSetupDone = false;

    /**
     * True while setup runs; callers of initialize() arriving meanwhile are queued instead of
     * starting a second setup.
     */
    private boolean mSetupInProgress = false;

    /**
     * Latest known inventory; null until an inventory query, the offline branch or the setup path
     * fills it.
     */
    private Inventory mInventory = null;

    /**
     * Callback that notifies when a sku details is queried.
     */
    private IabHelper.OnSkuDetailsListener mSkuDetailsListener = new IabHelper.OnSkuDetailsListener() {
        @Override
        public void onSkuDetailsReceived(List<SkuDetails> skuDetails) {
            // A null detail list leaves the cache untouched, but inventory is still queried.
            if (skuDetails != null) {
                AppComponents.getInstance().getBillingCache().saveSkuDetails(skuDetails);
            }
            queryInventory();
        }
    };

    public void initialize(final Context context, final InventoryListener listener) {
        // The lock keeps two concurrent callers from both starting setup.
        synchronized (this) {
            if (mSetupDone) {
                // Already set up: answers at once with code 0 and the held inventory, which may be
                // null, without registering the listener.
                listener.onInventoryReady(0, mInventory);
            } else if (mSetupInProgress) {
                // Setup running: the listener is queued and will be called from
                // notifyInventoryListeners.
                mInventoryListeners.add(listener);
            } else {
                mSetupInProgress = true;
                mContext = context.getApplicationContext();
                String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
                try {
                    // Added before setup starts, because the setup callback notifies the listener
                    // list.
                    mInventoryListeners.add(listener);
                    mHelper = new IabHelper(context, base64EncodedPublicKey);
                    mHelper.setDebugLogging(true);
                    mHelper.startSetup(mSetupFinishedListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If creating or starting the helper throws, the listener is removed without
                    // ever being called.
                    mInventoryListeners.remove(listener);
                }
            }
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        // Without the com.android.vending package installed, shows a toast and reports -2012
        // straight to the given listener, bypassing mPurchaseFinishedListener.
        if (!AdLinkOpener.isPackageInstalled(mContext, "com.android.vending")) {
            Toast.makeText(mContext, R.string.premium_no_gp, Toast.LENGTH_LONG).show();
            listener.onPurchaseFinished(new BillingResult(-2012, "No google play."), null);
            return;
        }
        // Before setup has called back, fails with -2013, again directly to the given listener.
        if (!mSetupDone) {
            listener.onPurchaseFinished(new BillingResult(-2013, "In app billing helper not init."), null);
            return;
        }
        // Stored before launching so mPurchaseFinishedListener, including its error calls below,
        // can reach this listener.
        mPurchaseListener = listener;
        // Finds the first owned SKU in this order; with no inventory or no owned SKU the string
        // stays empty and mPurchaseInProgress keeps its earlier value.
        String purchasedItemSku = "";
        if (mInventory != null) {
            if (mInventory.getPurchase("com.dravabex.security.monthly_premium_299") != null) {
                purchasedItemSku = "com.dravabex.security.monthly_premium_299";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security.annual_premium_2399") != null) {
                purchasedItemSku = "com.dravabex.security.annual_premium_2399";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_annual.premium.179.correct") != null) {
                purchasedItemSku = "com.dravabex.security_annual.premium.179.correct";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_annual.premium.719.correct") != null) {
                purchasedItemSku = "com.dravabex.security_annual.premium.719.correct";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_monthly.premium.299.1day.test") != null) {
                purchasedItemSku = "com.dravabex.security_monthly.premium.299.1day.test";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_anual.premium.2399.onebutton.test") != null) {
                purchasedItemSku = "com.dravabex.security_anual.premium.2399.onebutton.test";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_monthly.premium.299.2day.test") != null) {
                purchasedItemSku = "com.dravabex.security_monthly.premium.299.2day.test";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_anual.premium.2399.twobutton.test") != null) {
                purchasedItemSku = "com.dravabex.security_anual.premium.2399.twobutton.test";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_monthly.premium.149.sale") != null) {
                purchasedItemSku = "com.dravabex.security_monthly.premium.149.sale";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_anual.premium.1199.sale") != null) {
                purchasedItemSku = "com.dravabex.security_anual.premium.1199.sale";
                mPurchaseInProgress = true;
            } else if (mInventory.getPurchase("com.dravabex.security_annual.premium.1699") != null) {
                purchasedItemSku = "com.dravabex.security_annual.premium.1699";
                mPurchaseInProgress = true;
            }
        }
        List<String> skuList = null;
        // The owned SKU is passed along only when it differs from the requested one; e.g. owning
        // monthly_premium_299 and buying annual_premium_2399 passes a one-element list, while
        // buying monthly_premium_299 again passes null.
        if (!TextUtils.isEmpty(purchasedItemSku) && !sku.equals(purchasedItemSku)) {
            skuList = new ArrayList<>();
            skuList.add(purchasedItemSku);
        }
        try {
            // Request code 10001; the host activity must pass its activity result to
            // handleActivityResult() for the helper to see it.
            mHelper.launchSubscriptionFlow(activity, sku, "subs", skuList, 10001, mPurchaseFinishedListener, "");

            // Count pay click product number.
            float price = getSkuPrice(sku);
            String priceText = getSkuPriceText(sku);
            StatsReporter.uploadStaticData(mContext, true, null, sku, String.format(Locale.getDefault(), "%.2f", price), priceText, null);
        } catch (IabHelper.AsyncOperationException e) {
            // Launch errors go through mPurchaseFinishedListener with a null purchase, so they
            // reach the caller but skip the failure statistic.
            mPurchaseFinishedListener.onPurchaseFinished(new BillingResult(-2011, "Error launching purchase flow. Another async operation in progress."), null);
        } catch (Exception e) {
            mPurchaseFinishedListener.onPurchaseFinished(new BillingResult(-2011, "RemoteException while setting up in-app billing."), null);
        }
    }

    /**
     * Service connection free resources.
     */
    public void dispose() {
        // Does nothing unless setup has called back; a dispose() while setup is still running
        // changes nothing.
        synchronized (this) {
            if (mSetupDone) {
                // Clears both flags so a later initialize() starts a fresh setup.
                mSetupDone = false;
                mSetupInProgress = false;
                if (mBroadcastReceiver != null) {
                    mContext.unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;
                }
                // Queued listeners are dropped and get no further inventory callbacks.
                mInventoryListeners.clear();
                if (mHelper != null) {
                    try {
                        mHelper.dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Nulled even if dispose() threw, so callbacks that check mHelper stop
                        // acting on results.
                        mHelper = null;
                    }
                }
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean onActivityForResult = false;
        try {
            // Any exception, including the NullPointerException from a null mHelper after
            // dispose(), is logged and the result counts as not handled (false).
            onActivityForResult = mHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return onActivityForResult;
    }

    /**
     * Record purchase relation information.
     */
    public void recordPurchase(String orderId, String productSku, String token) {
        // Read before the SKU is overwritten below, so it tells whether a subscription had been
        // recorded before this call.
        PreferenceStore store = AppComponents.getInstance().getPreferenceStore();
        String deductionSku = store.getString("key_gp_subs_sku", "");
        if (!TextUtils.isEmpty(productSku)) {
            // An empty token is stored as "empty" so the token key is not left empty.
            if (TextUtils.isEmpty(token)) {
                token = "empty";
            }
            store.putString("key_gp_subs_token", token);
            store.putString("key_gp_subs_sku", productSku);
        }
        float price = getSkuPrice(productSku);
        String priceText = getSkuPriceText(productSku);
        // Example: a first call with order A uploads and stores A; a second call with A finds the
        // stored SKU, matches A and uploads nothing; a call with B uploads and stores B.
        if (TextUtils.isEmpty(deductionSku)) { // First purchase, record it.
            StatsReporter.uploadStaticData(mContext, false, orderId, productSku, String.format(Locale.getDefault(), "%.2f", price), priceText, token);
            if (!TextUtils.isEmpty(orderId)) {
                store.putString("key_gp_last_deduction_order_id", orderId);
            }
        } else {
            // Prevent reporting twice.
            String lastDeductionOrderId = store.getString("key_gp_last_deduction_order_id", "");
            // On this path empty order ids are never uploaded, while the first-purchase path above
            // uploads even without one.
            if (!TextUtils.isEmpty(orderId) && !lastDeductionOrderId.equals(orderId)) {
                StatsReporter.uploadStaticData(mContext, false, orderId, productSku, String.format(Locale.getDefault(), "%.2f", price), priceText, token);
                if (!TextUtils.isEmpty(orderId)) {
                    store.putString("key_gp_last_deduction_order_id", orderId);
                }
            }
        }
    }

    private float getSkuPrice(String productSku) {
        float price = 0;
        if (mInventory != null) {
            SkuDetails skuDetails = mInventory.getSkuDetails(productSku);
            if (skuDetails != null) {
                // Micros to units, e.g. 2990000 micros gives 2.99; stays 0 when the inventory or
                // the SKU's details are missing.
                price = skuDetails.getPriceAmountMicros() / 1000000f;
            }
        }
        return price;
    }

    private String getSkuPriceText(String productSku) {
        // Null when there is no inventory or no details for the SKU.
        String price = null;
        if (mInventory != null) {
            SkuDetails skuDetails = mInventory.getSkuDetails(productSku);
            if (skuDetails != null) {
                price = skuDetails.getPriceText();
            }
        }
        return price;
    }

    private void notifyInventoryListeners(int responseCode, Inventory inventory) {
        // The premium flag is updated before listeners run, so they observe the new state.
        updateUserPremiumState(responseCode, inventory);

        // Walks the list from last to first, so the most recently registered listener is called
        // first.
        for (int i = mInventoryListeners.size() - 1; i >= 0; --i) {
            mInventoryListeners.get(i).onInventoryReady(responseCode, inventory);
        }
    }

    private void updateUserPremiumState(int responseCode, Inventory inventory) {
        // Only code 0 with a non-null inventory recomputes the flag from purchases; other codes
        // except 3 leave it unchanged.
        if (responseCode == 0 && inventory != null) {
            boolean premium = false;
            List<Purchase> purchases = inventory.getPurchases();
            if (purchases.size() != 0) {
                // Only the first purchase in the list decides: premium if it auto-renews or its
                // purchase state is 0; an empty list sets premium to false.
                Purchase purchase = purchases.get(0);
                premium = purchase.isAutoRenewing() || purchase.getPurchaseState() == 0;
            }
            AdLinkOpener.setPremiumState(premium);
        } else if (responseCode == 3) {
            // For code 3 premium is cleared only when ExperimentFlags.getPremiumFlag() returns
            // null.
            if (ExperimentFlags.getPremiumFlag(mContext) == null) {
                AdLinkOpener.setPremiumState(false);
            }
        }
    }

    /***
     * Clear all the purchase information.
     */
    private void clearPurchaseCache() {
        // Removes the three keys recordPurchase() writes, so its next call counts as a first
        // purchase.
        PreferenceStore store = AppComponents.getInstance().getPreferenceStore();
        store.remove("key_gp_subs_token");
        store.remove("key_gp_subs_sku");
        store.remove("key_gp_last_deduction_order_id");
    }

    /**
     * Checks whether the token has the form of a purchase token.
     */
    public static boolean isValidToken(String token) {
        // Null or empty is invalid; a token of 100 or more characters is valid, and a shorter one
        // only if it contains ".AO-J". Example: a 60-character token with ".AO-J" is valid, the
        // same length without it is not.
        return !(TextUtils.isEmpty(token) || (token.length() < 100 && !token.contains(".AO-J")));
    }

    private void queryInventory() {
        try {
            // Exceptions, including a null mHelper after dispose(), are only logged, so no
            // listener hears of the failed query.
            mHelper.queryInventoryAsync(mInventoryQueryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies tab and statisticsObject into the success statistic; a null purchase reports nothing
     * but still clears mPurchaseInProgress.
     */
    public void reportPurchaseSuccess(Purchase purchase, String tab, String statisticsObject) {
        // Reports only while mPurchaseInProgress is false, then clears it, so only the flow that
        // found an owned SKU goes unreported. SKUs map to entrance values as in
        // failure reporting, with the two values swapped in order, and unknown SKUs leave it
        // unset.
        if (!mPurchaseInProgress) {
            String sku = null;
            if (purchase != null) {
                sku = purchase.getSku();
            }
            if (sku != null) {
                Statistics101Bean statisticsBean = Statistics101Bean.create();
                statisticsBean.operateId = "pre_buy_suc";
                if (sku.equals("com.dravabex.security.monthly_premium_299")
                        || sku.equals("com.dravabex.security_monthly.premium.299.1day.test")
                        || sku.equals("com.dravabex.security_annual.premium.179.correct")
                        || sku.equals("com.dravabex.security_monthly.premium.299.2day.test")
                        || sku.equals("com.dravabex.security_monthly.premium.149.sale")) {
                    statisticsBean.entrance = "2";
                } else if (sku.equals("com.dravabex.security.annual_premium_2399")
                        || sku.equals("com.dravabex.security_anual.premium.2399.onebutton.test")
                        || sku.equals("com.dravabex.security_annual.premium.719.correct")
                        || sku.equals("com.dravabex.security_anual.premium.2399.twobutton.test")
                        || sku.equals("com.dravabex.security_anual.premium.1199.sale")
                        || sku.equals("com.dravabex.security_annual.premium.1699")) {
                    statisticsBean.entrance = "1";
                }
                statisticsBean.tab = tab;
                statisticsBean.statisticsObject = statisticsObject;
                StatsReporter.reportBean(statisticsBean);
            }
        }
        mPurchaseInProgress = false;
    }

    /**
     * Receives code 0 on success or the failing response code; the inventory may be null in either
     * case.
     */
    public interface InventoryListener {

        /**
         * Callback for set up commands and querying inventory.
         */
        void onInventoryReady(int responseCode, Inventory inventory);
    }

    /**
     * Receives every launchPurchaseFlow() result, including -2012 and -2013 failures that never
     * start a flow; purchase is null for those and for launch errors.
     */
    public interface PurchaseListener {

        /**
         * Callback that notifies when a purchase is finished.
         */
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
