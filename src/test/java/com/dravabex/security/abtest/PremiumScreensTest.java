/*
 * Robolectric tests for the member centre (PremiumNewActivity) and the guide screen
 * (PremiumActivity). They cover the prices shown, the SKU recorded after a purchase, the purchase
 * dialog, the no-store toast and automatic paging. setUp sets TestBilling to unpaid, installs the
 * store package and writes A/B group "a" before ABTest is set up again. tearDown resets billing
 * and ABTest.fixedTime, so later tests run on the real clock. Results are read back from the
 * preference store keys key_gp_subs_sku and key_gp_out_of_data.
 */
package com.dravabex.security.abtest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravabex.security.PremiumActivity;
import com.dravabex.security.PremiumNewActivity;
import com.dravabex.security.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import unnamed.AppComponents;
import unnamed.IabHelper;
import unnamed.TestBilling;
import unnamed.PreferenceStore;
import unnamed.PremiumDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {
    /**
     * Installed in setUp so purchases have a store package to use; removing it leads to the
     * no-store toast.
     */
    private static final String PLAY_STORE = "com.android.vending";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestBilling.answerPaid(false);
        PackageInfo info = new PackageInfo();
        info.packageName = PLAY_STORE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLAY_STORE;
        // installPackage registers the package with Robolectric's package manager, so lookups by
        // that name find it.
        shadowOf(context.getPackageManager()).installPackage(info);
        setGroup("a");
    }

    @After
    public void tearDown() {
        TestBilling.answerPaid(false);
        ABTest.fixedTime = 0;
    }

    private void setGroup(String group) {
        // commit writes synchronously, so initSingleton reads the new group; the write must come
        // before it.
        context.getSharedPreferences(PreferenceStore.FILE_NAME, 0).edit().putString("key_ab_test_group", group).commit();
        ABTest.initSingleton(context);
    }

    private static PreferenceStore store() {
        return AppComponents.getInstance().getPreferenceStore();
    }

    private static void idle() {
        // idle runs every main-looper task already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds too, so the same arguments always give the
        // same millisecond value.
        calendar.clear();
        // Calendar months are 0-based, so month 8 becomes Calendar month 7; the time is noon,
        // local time zone.
        calendar.set(year, month - 1, dayOfMonth, 12, 0);
        return calendar.getTimeInMillis();
    }

    private PremiumNewActivity startMemberCentre() {
        Intent intent = new Intent(context, PremiumNewActivity.class).putExtra("guide_index", 6);
        PremiumNewActivity activity = Robolectric.buildActivity(PremiumNewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Buys through a fresh member centre whose stand-in answers paid; gives the SKU recorded. */
    private String buy(boolean yearly) {
        TestBilling.answerPaid(false);
        TestBilling.answerPaid(true);
        PremiumNewActivity activity = startMemberCentre();
        // Picks the plan, then buys; idle afterwards lets the purchase result write
        // key_gp_subs_sku.
        activity.findViewById(yearly ? R.id.premiumYear : R.id.premiumMonth).performClick();
        activity.findViewById(R.id.premiumBuyButton).performClick();
        idle();
        // Gives null when no SKU was recorded.
        return store().getString("key_gp_subs_sku", null);
    }

    @Test
    public void memberCentreShowsThePickerAndStaysWhenNothingIsBought() {
        PremiumNewActivity activity = startMemberCentre();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_guide_container).getVisibility());
        assertEquals(context.getString(R.string.premium_guide_new_price_year_right_2399), text(activity, R.id.premiumYearDesc2));
        assertEquals(context.getString(R.string.premium_guide_new_price_month_right_299), text(activity, R.id.premiumMonthDesc2));
        // Both the strike-through and the anti-alias flag must be set on the old yearly price.
        int flags = ((TextView) activity.findViewById(R.id.premiumYearDesc1)).getPaintFlags();
        assertTrue((flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0 && (flags & Paint.ANTI_ALIAS_FLAG) != 0);

        activity.findViewById(R.id.premiumBuyButton).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_guide_container).getVisibility());
        // -1 is only the default, so this asserts that key_gp_out_of_data was never written when
        // nothing was bought.
        assertEquals(-1, store().getInt("key_gp_out_of_data", -1));
    }

    @Test
    public void paidMonthPlanShowsThePurchasedViewAndDialog() {
        assertEquals("com.dravabex.security.monthly_premium_299", buy(false));
        // After a paid monthly purchase, key_gp_out_of_data is 1.
        assertEquals(1, store().getInt("key_gp_out_of_data", -1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The purchase dialog shows only its positive button; the negative one is gone.
        assertTrue(dialog instanceof PremiumDialog && dialog.isShowing());
        assertEquals(context.getString(R.string.premium_guide_dialog_ok),
                ((TextView) dialog.findViewById(R.id.dialog_positive)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
    }

    @Test
    public void buyWithoutPlayStoreShowsTheToast() {
        // Without the store package the buy shows the no-store toast, and the picker stays
        // visible.
        shadowOf(context.getPackageManager()).removePackage(PLAY_STORE);
        PremiumNewActivity activity = startMemberCentre();
        activity.findViewById(R.id.premiumBuyButton).performClick();
        idle();
        assertEquals(context.getString(R.string.premium_no_gp), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_guide_container).getVisibility());
    }

    @Test
    public void skuFollowsTestGroupWhileTheTestRunsThenTheDefault() {
        // With group g and a pinned date, both plans map to the group's own SKUs, and group f gets
        // its own yearly SKU. With fixedTime back at 0 the real clock is used, and the default
        // yearly SKU is expected.
        setGroup("g");
        ABTest.fixedTime = day(2016, 7, 1);
        assertEquals("com.dravabex.security_anual.premium.1199.sale", buy(true));
        assertEquals("com.dravabex.security_annual.premium.179.correct", buy(false));
        setGroup("f");
        assertEquals("com.dravabex.security_annual.premium.1699", buy(true));
        ABTest.fixedTime = 0;
        assertEquals("com.dravabex.security.annual_premium_2399", buy(true));
    }

    @Test
    public void afterTheTestAGroupUserSeesTheDefaultPricesItIsCharged() {
        // With no date pinned, group g sees the default prices and is charged the default SKUs for
        // both plans.
        setGroup("g");
        PremiumNewActivity activity = startMemberCentre();
        assertEquals(context.getString(R.string.premium_guide_new_price_year_right_2399), text(activity, R.id.premiumYearDesc2));
        assertEquals(context.getString(R.string.premium_guide_new_price_month_right_299), text(activity, R.id.premiumMonthDesc2));
        assertEquals("com.dravabex.security.annual_premium_2399", buy(true));
        assertEquals("com.dravabex.security.monthly_premium_299", buy(false));
    }

    @Test
    public void promotionReplacesTheSkuInItsRegionAndWindow() {
        // The SIM country selects the regional promotion. With tw and a date inside its window,
        // the sale view and the sale SKUs appear; a later date gives the default yearly SKU again.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("tw");
        ABTest.fixedTime = day(2016, 8, 6);
        PremiumNewActivity sale = startMemberCentre();
        assertEquals(View.VISIBLE, sale.findViewById(R.id.premium77).getVisibility());
        assertEquals(context.getString(R.string.premium_guide_new_sale_price_year_right), text(sale, R.id.premiumYearDesc2));
        assertEquals("com.dravabex.security_anual.premium.1199.sale", buy(true));
        assertEquals("com.dravabex.security_monthly.premium.149.sale", buy(false));
        ABTest.fixedTime = day(2016, 9, 1);
        assertEquals("com.dravabex.security.annual_premium_2399", buy(true));
        shadowOf(telephony).setSimCountryIso("sg");
        // buy left billing answering paid, so it is reset before the next member centre starts.
        // The sg case then shows a different promotion view with the same monthly sale SKU.
        TestBilling.answerPaid(false);
        ABTest.fixedTime = day(2016, 8, 15);
        assertEquals(View.VISIBLE, startMemberCentre().findViewById(R.id.premiumSE).getVisibility());
        assertEquals("com.dravabex.security_monthly.premium.149.sale", buy(false));
    }

    @Test
    public void guidePagesAdvanceAfterFiveSecondsUntilPaused() throws InterruptedException {
        // setup() brings the activity to resumed; controller.pause() later stops the automatic
        // advance.
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        PremiumActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Four guide pages, with one dot view per page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.pagerDots)).getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // Sleeps past the five-second interval, then idle runs what has become due; the pager is
        // expected on page 1.
        Thread.sleep(5500);
        idle();
        assertEquals(1, pager.getCurrentItem());
        // After pause the same wait must leave the page unchanged.
        controller.pause();
        Thread.sleep(5500);
        idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
