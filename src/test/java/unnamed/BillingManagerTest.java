/*
 * Robolectric tests for BillingManager used together with TestBilling: the answer codes of the
 * purchase flow, premium decided from the store's inventory online and from cached purchases
 * offline, the purchases-updated broadcast, and token checks. Both listeners append their response
 * codes to one list, so the order of setup and purchase answers can be checked together. Paid
 * answers are switched off before and after each test so that no purchase leaks between tests.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dravabex.security.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String MONTHLY = "com.dravabex.security.monthly_premium_299";
    private Context context;
    /**
     * Shared by the inventory and purchase listeners; a test clears it before the answers it means
     * to compare.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Inventory inventory;

    private final BillingManager.InventoryListener inventoryListener = new BillingManager.InventoryListener() {
        @Override
        public void onInventoryReady(int responseCode, Inventory result) {
            codes.add(responseCode);
            inventory = result;
        }
    };

    private final BillingManager.PurchaseListener purchaseListener = new BillingManager.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            codes.add(result.getResponse());
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestBilling.answerPaid(false);
    }

    @After
    public void tearDown() {
        TestBilling.answerPaid(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceStore store() {
        return AppComponents.getInstance().getPreferenceStore();
    }

    private void installPlayStore() {
        TestBilling.installPlayStore(context);
    }

    @Test
    public void launchPurchaseFlowAnswersEachErrorCode() {
        BillingManager manager = new BillingManager();
        manager.initialize(context, inventoryListener);
        manager.launchPurchaseFlow(null, MONTHLY, purchaseListener);
        // Without the store app the flow only shows the no-store toast and adds no code.
        assertEquals(context.getString(R.string.premium_no_gp), ShadowToast.getTextOfLatestToast());
        installPlayStore();
        manager.launchPurchaseFlow(null, MONTHLY, purchaseListener);
        // With the store present but setup not yet finished, each call answers at once: -2012 from
        // initialize, then -2013 from the flow.
        assertEquals(Arrays.asList(-2012, -2013), codes);
        idle();
        // setup done online: the stand-in's inventory holds no purchase, so the user is not premium
        assertEquals(Arrays.asList(-2012, -2013, 0), codes);
        assertTrue(inventory.getPurchases().isEmpty());
        // An empty online inventory leaves the premium key unset, so the default of -1 comes back.
        assertEquals(-1, store().getInt("key_gp_out_of_data", -1));
        codes.clear();
        manager.launchPurchaseFlow(null, MONTHLY, purchaseListener);
        // The second flow is started before the first has finished, so it answers -2011 at once.
        // The first then ends with user-cancelled after idle.
        manager.launchPurchaseFlow(null, MONTHLY, purchaseListener);
        idle();
        // the second flow meets the first one still running; the stand-in's flow answers "cancelled"
        assertEquals(Arrays.asList(-2011, IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED), codes);
    }

    @Test
    public void inventoryDecidesPremiumOnlineAndTheCacheOffline() {
        TestBilling.subscribe(context);
        // Subscribing stores 1 under the premium key.
        assertEquals(1, store().getInt("key_gp_out_of_data", -1));
        // An online query caches the store's purchases.
        new BillingManager().initialize(context, inventoryListener);
        idle();
        codes.clear();
        // The store no longer holds the purchase; offline, the cached one still counts.
        TestBilling.answerPaid(false);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the next initialize take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        new BillingManager().initialize(context, inventoryListener);
        idle();
        assertEquals(Collections.singletonList(0), codes);
        assertNotNull(inventory.getPurchase(MONTHLY));
        assertEquals(1, store().getInt("key_gp_out_of_data", -1));
        // Online again, the store's empty inventory turns premium off.
        shadowOf(cm).setActiveNetworkInfo(network);
        new BillingManager().initialize(context, inventoryListener);
        idle();
        assertTrue(inventory.getPurchases().isEmpty());
        // The default here is 1, so reading -1 proves that the online query wrote -1 rather than
        // leaving the key missing.
        assertEquals(-1, store().getInt("key_gp_out_of_data", 1));
    }

    @Test
    public void purchasesUpdatedBroadcastRecordsTheOwnedPurchaseUntilDisposed() {
        installPlayStore();
        TestBilling.answerPaid(true);
        BillingManager manager = new BillingManager();
        manager.initialize(context, inventoryListener);
        idle();
        manager.launchPurchaseFlow(null, MONTHLY, purchaseListener);
        idle();
        assertEquals(1, store().getInt("key_gp_out_of_data", -1));
        // Cleared so that only the broadcast can write the sku back.
        store().remove("key_gp_subs_sku");
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertEquals(MONTHLY, store().getString("key_gp_subs_sku", null));
        assertNotNull(AppComponents.getInstance().getBillingCache().getPurchases().get(0));

        // After dispose the manager no longer answers the broadcast, so the sku stays unset.
        manager.dispose();
        store().remove("key_gp_subs_sku");
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertNull(store().getString("key_gp_subs_sku", null));
    }

    @Test
    public void tokenMustBeLongOrCarryThePlayMark() {
        StringBuilder longToken = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            longToken.append('x');
        }
        assertTrue(BillingManager.isValidToken(longToken.toString()));
        assertTrue(BillingManager.isValidToken("abc.AO-Jdef"));
        // A 40-character token without the ".AO-J" mark fails, and empty and null tokens are
        // rejected without an exception.
        assertFalse(BillingManager.isValidToken(longToken.substring(0, 40)));
        assertFalse(BillingManager.isValidToken(""));
        assertFalse(BillingManager.isValidToken(null));
    }
}
