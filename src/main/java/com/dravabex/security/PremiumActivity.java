/*
 * Shows a premium upsell screen with four pre-inflated guide pages in an auto-advancing pager with
 * dot indicators, plus yearly and monthly buy buttons. Auto-scroll runs on a single-thread
 * scheduler created in onResume: each tick bumps currentPosition and posts to a main-thread
 * handler that moves the pager. Pausing, leaving the app, touching the container or dragging shuts
 * the scheduler down. On create, the billing manager queries owned purchases and updates the title
 * and buttons. A buy tap made before that query ends shows a loading dialog, and the query
 * callback then starts the purchase with the remembered plan.
 */
package com.dravabex.security;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravabex.security.abtest.ABTest;
import com.dravabex.security.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AdLinkOpener;
import unnamed.AppComponents;
import unnamed.CloseReportingDialog;
import unnamed.BillingManager;
import unnamed.BillingResult;
import unnamed.ClickGuard;
import unnamed.DimenUtils;
import unnamed.Inventory;
import unnamed.PremiumDialog;
import unnamed.Purchase;
import unnamed.StatsReporter;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;

public class PremiumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout container;
    /**
     * Built once in onCreate and reused by the adapter; the auto-scroll index wraps modulo its
     * size.
     */
    private List<View> pages = new ArrayList<View>();
    private ScheduledExecutorService scheduler;
    private int currentPosition = 0;

    private BillingManager billingHelper;
    private boolean purchased = false;
    /**
     * Entry point read from the intent extra guide_index, default 1; sent as the entrance in the
     * stats and purchase reports.
     */
    private int guideIndex = 1;
    /**
     * Set once the billing query callback runs; until then buy taps wait behind the loading
     * dialog.
     */
    private boolean purchaseQueried = false;
    /**
     * Plan tapped while the query was pending, replayed by the query callback.
     */
    private boolean yearlySelected = true;
    private ProgressDialog loadingDialog;

    private ClickGuard clickGuard;
    /**
     * Runs on the scheduler thread, so it only advances the index and leaves the pager change to
     * the handler; with four pages the index goes 0, 1, 2, 3, then (3 + 1) % 4 = 0.
     */
    class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            if (pages.size() > 0) {
                currentPosition = (currentPosition + 1) % pages.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * Created with the activity on the main thread, so handleMessage touches the pager there,
     * using whatever currentPosition holds when the message is handled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentPosition);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        clickGuard = new ClickGuard();
        View page1 = getLayoutInflater().inflate(R.layout.premium_guide_intruder_alert, null);
        pages.add(page1);
        View page2 = getLayoutInflater().inflate(R.layout.premium_guide_privacy_censor, null);
        pages.add(page2);
        View page3 = getLayoutInflater().inflate(R.layout.premium_guide_no_ad, null);
        pages.add(page3);
        View page4 = getLayoutInflater().inflate(R.layout.premium_guide_more, null);
        pages.add(page4);
        setupViews();

        Intent intent = getIntent();
        if (intent != null) {
            guideIndex = intent.getIntExtra("guide_index", 1);
            // Entrance 2 opens on the second guide page, index 1; any other value keeps the first
            // page.
            if (guideIndex == 2) {
                // 跳到第二页
                currentPosition = 1;
                viewPager.setCurrentItem(currentPosition);
            }
        }
        // 报送打开
        Statistics101Bean stats = Statistics101Bean.create();
        stats.operateId = "pre_page_show";
        stats.entrance = String.valueOf(guideIndex);
        stats.tab = "1";
        stats.statisticsObject = "2";
        StatsReporter.reportBean(stats);
        billingHelper = new BillingManager();
        billingHelper.initialize(PremiumActivity.this, new BillingManager.InventoryListener() {
            @Override
            public void onInventoryReady(int result, Inventory inventory) {
                // Marked done even when inventory is null, so later taps go straight to
                // purchaseSubscription.
                purchaseQueried = true;
                if (inventory != null) {
                    List<Purchase> purchases = inventory.getAllPurchases();
                    if (purchases.size() == 0) {
                        purchased = false;
                    } else {
                        // Only the first purchase is checked: it counts as owned when it is active
                        // or its purchase state is 0, and an empty list means not owned.
                        Purchase purchase = purchases.get(0);
                        if (purchase.isActive()) {
                            purchased = true;
                        } else if(purchase.getPurchaseState() == 0) {
                            purchased = true;
                        } else {
                            purchased = false;
                        }
                    }
                    updatePurchaseState(purchased);
                }
                // A non-null dialog means a buy tap is waiting; a cancelled dialog was already set
                // to null by its cancel listener, so no purchase starts in that case.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    startPurchase(yearlySelected);
                }
            }
        });
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app stops auto-scroll; onResume creates a fresh scheduler when the screen
        // comes back.
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts a new scheduler, so the one running stops here.
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        // Drops a scroll message already queued by the last tick, so the pager does not move while
        // paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes 5 seconds after resume, then 5 seconds after each previous tick
        // ends.
        scheduler.scheduleWithFixedDelay(new AutoScrollTask(), 5, 5, TimeUnit.SECONDS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager gets the result first, and only results it does not handle reach the
        // base class.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.dispose();
    }

    private void setupViews() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        container = (LinearLayout)findViewById(R.id.container);
        // With four pages, a limit of 3 keeps every page attached, so the shared page views are
        // not removed while swiping.
        viewPager.setOffscreenPageLimit(3);
        int margin = DimenUtils.dpToPx(16.0F);
        viewPager.setPageMargin(margin);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the container stops auto-scroll until the next onResume, and the
                // event is forwarded so swipes landing on the container still move the pager.
                if (scheduler != null) {
                    scheduler.shutdownNow();
                    scheduler = null;
                }
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(this);

        ViewFinder.find(this, R.id.premiumYearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps caught by the click guard are dropped, so one tap starts one purchase flow.
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                startPurchase(true);
            }
        });
        ViewFinder.find(this, R.id.premiumMonthButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                startPurchase(false);
            }
        });
        // Initial state before billing answers: owned when the stored value differs from the
        // default -1; the query callback may later override it.
        purchased = AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) != -1;
        updatePurchaseState(purchased);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startPurchase(boolean yearly) {
        // Without a finished query the plan is stored and a cancelable loading dialog is shown;
        // the billing callback then dismisses it and calls back here with purchaseQueried set.
        if (purchaseQueried) {
            purchaseSubscription(yearly);
        } else {
            yearlySelected = yearly;
            loadingDialog = ProgressDialog.show(this, null, getResources().getString(R.string.premium_guide_loading), false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
    }

    private void updatePurchaseState(boolean purchased) {
        TextView premiumTitle = ViewFinder.find(this, R.id.premiumTitle);
        View premiumButtons = ViewFinder.find(this, R.id.premiumBottom);
        // Owned users see the purchased title, and the buttons become invisible but keep their
        // space in the layout.
        if (purchased) {
            premiumTitle.setText(R.string.premium_guide_title_purchased);
            premiumButtons.setVisibility(View.INVISIBLE);
        } else {
            premiumTitle.setText(R.string.premium_guide_title);
            premiumButtons.setVisibility(View.VISIBLE);
        }
    }

    private void purchaseSubscription(boolean yearly) {
        String sku = null;
        ABTest abTest = ABTest.getInstance();
        // Group-specific SKUs apply only when both the test date check and
        // AdLinkOpener.isAdLinkBlocked() pass.
        boolean isABTest = abTest.isValidTestDate() && AdLinkOpener.isAdLinkBlocked();
        // Pick the SKU for the user's A/B test group
        if (isABTest) {
            if (abTest.isTestUser("a")) {
                if (yearly) {
                    sku = "com.dravabex.security.annual_premium_2399";
                } else {
                    sku = "com.dravabex.security.monthly_premium_299";
                }
            } else if (abTest.isTestUser("b")) {
                if (yearly) {
                    sku = "com.dravabex.security.annual_premium_2399";
                } else {
                    sku = "com.dravabex.security.monthly_premium_299";
                }
            } else if (abTest.isTestUser("e")) {
                if (yearly) {
                    sku = "com.dravabex.security.annual_premium_2399";
                } else {
                    sku = "com.dravabex.security.monthly_premium_299";
                }
            } else if (abTest.isTestUser("f")) {
                if (yearly) {
                    sku = "com.dravabex.security_annual.premium.1699";
                } else {
                    sku = "com.dravabex.security.monthly_premium_299";
                }
            } else if (abTest.isTestUser("g")) {
                if (yearly) {
                    sku = "com.dravabex.security_anual.premium.1199.sale";
                } else {
                    sku = "com.dravabex.security_annual.premium.179.correct";
                }
            } else if (abTest.isTestUser("h")) {
                if (yearly) {
                    sku = "com.dravabex.security_annual.premium.719.correct";
                } else {
                    sku = "com.dravabex.security_annual.premium.179.correct";
                }
            }
        }

        // Users outside the test, or in no listed group, get the fallback yearly or monthly SKU.
        if (sku == null) {
            if (yearly) {
                sku = "com.dravabex.security.annual_premium_2399";
            } else {
                sku = "com.dravabex.security.monthly_premium_299";
            }
        }
        billingHelper.launchPurchaseFlow(this,
                    sku,
                    new BillingManager.PurchaseListener() {
                        @Override
                        public void onPurchaseFinished(BillingResult result, Purchase info) {
                            int responseCode = result.getResponse();
                            // Response 0 is handled as success: the screen switches to owned, the
                            // confirmation dialog opens and the purchase is reported with the
                            // entrance; -2011 shows an error toast and other codes are ignored.
                            if (result.getResponse() == 0) {
                                updatePurchaseState(true);
                                showPremiumDialog(PremiumActivity.this);
                                billingHelper.reportPurchaseSuccess(info, String.valueOf(guideIndex), "2");
                            } else if (responseCode == -2011) {
                                Toast.makeText(PremiumActivity.this, R.string.premium_gp_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );
        // Reported as soon as the flow is launched, before its outcome; tab is 2 when the user was
        // already marked as owned.
        Statistics101Bean stats = Statistics101Bean.create();
        stats.operateId = yearly ? "pre_buy_year" : "pre_buy_month";
        stats.entrance = String.valueOf(guideIndex);
        stats.tab = purchased ? "2" : "1";
        stats.statisticsObject = "2";
        StatsReporter.reportBean(stats);
    }

    public static void showPremiumDialog(Activity activity) {
        PremiumDialog dialog = new PremiumDialog(activity, true);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // 184 dp in pixels, for example 552 at density 3.0; the cast drops any fraction.
        int contentHeight = (int)(dm.density * 184.0F);
        dialog.setContentHeight(contentHeight);
        dialog.setTitle(R.string.premium_guide_dialog_title);
        dialog.setMessage(R.string.premium_guide_dialog_desc);
        dialog.setTopBackground(R.drawable.common_dialog_roundconner_top_bg_white);
        dialog.setIcon(R.drawable.ic_purchased);
        dialog.setTitleColor(R.color.common_dialog_title);
        dialog.showSingleButton();
        dialog.setPositiveText(R.string.premium_guide_dialog_ok);
        // The close callback does nothing, so closing the dialog has no further effect here.
        dialog.setCloseListener(new CloseReportingDialog.CloseListener() {
            @Override
            public void onClose(boolean isExit) {
            }
        });
        dialog.show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (viewPager != null) {
            viewPager.invalidate();
        }
        if (container != null) {
            container.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        LinearLayout indicator = (LinearLayout)findViewById(R.id.pagerDots);
        // Assumes every child of the dot row is an ImageView, one per page in order; the dot at
        // the selected index gets the focus drawable and all others the normal one.
        int total = indicator.getChildCount();
        for (int i = 0; i < total; i++) {
            ImageView dot = (ImageView) indicator.getChildAt(i);
            if (dot == null) {
                continue;
            }
            int bgResId = (position == i) ? R.drawable.dot_focus : R.drawable.dot_normal;
            dot.setImageResource(bgResId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the first drag while auto-scroll runs is reported, because the scheduler is null
        // afterwards until the next onResume.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
            Statistics101Bean stats = Statistics101Bean.create();
            stats.operateId = "pre_slide";
            StatsReporter.reportBean(stats);
        }
    }

    /**
     * Serves the pre-inflated views rather than creating new ones; destroyItem detaches a view so
     * it can be added again later, since a view can have only one parent.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

    }
}
