package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test code only: the billing stand-in answers unpaid, and nothing outside the tests turns its
 * answerPaid field on. subscribe() buys the monthly plan through the app's own BillingManager.
 */
public final class TestBilling {
    private TestBilling() {
    }

    public static void answerPaid(boolean paid) {
        ReflectionHelpers.setStaticField(IabHelper.class, "answerPaid", paid);
        if (!paid) {
            ((List<?>) ReflectionHelpers.getStaticField(IabHelper.class, "owned")).clear();
        }
    }

    public static void installPlayStore(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The user subscribes through the stand-in set to paid; the app then holds premium state 1. */
    public static void subscribe(Context context) {
        installPlayStore(context);
        answerPaid(true);
        BillingManager manager = new BillingManager();
        manager.initialize(context, new BillingManager.InventoryListener() {
            @Override
            public void onInventoryReady(int responseCode, Inventory inventory) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        manager.launchPurchaseFlow(null, "com.dravabex.security.monthly_premium_299", new BillingManager.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
