/*
 * Shows the premium membership page and runs the subscription purchase. On create it reports
 * page-show statistics, fills the plan price texts by A/B test group or promotion, and sets a
 * provisional purchased state from a stored preference. It then starts a billing inventory query.
 * A buy click goes through tryPurchase: if the query has finished it calls launchPurchase at once;
 * if not, it shows a cancelable progress dialog, and the inventory callback dismisses that dialog
 * and retries. The fields isPurchaseQueryDone, progressDialog and isYearlyPlan carry state between
 * these steps, and launchPurchase chooses a SKU from the test group, the selected plan and the
 * promotion status.
 */
package com.dravabex.security;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravabex.security.abtest.ABTest;
import com.dravabex.security.activity.BaseActivity;

import java.util.List;

import unnamed.AdLinkOpener;
import unnamed.AppComponents;
import unnamed.BillingManager;
import unnamed.BillingResult;
import unnamed.ClickGuard;
import unnamed.Inventory;
import unnamed.Purchase;
import unnamed.StatsReporter;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;

/**
 * 会员中心
 */

public class PremiumNewActivity extends BaseActivity {

	// 记录当前是否已付费
	private boolean isPurchased = false;
	// 导览页面显示的位置，用于统计
	private int guideIndex = 1;

	/**
	 * Created in onCreate and disposed in onDestroy; onActivityResult offers results to it before
	 * falling back to the superclass.
	 */
	private BillingManager billingManager;
	/**
	 * Set only in the inventory callback, whatever the response or inventory; tryPurchase reads it
	 * to decide between launching now and waiting.
	 */
	private boolean isPurchaseQueryDone = false;// 标记是否已经做完查询购买过程
	/**
	 * Non-null only while a buy click waits for the inventory query. The callback treats non-null
	 * as "a purchase was requested", and cancelling the dialog clears it so no purchase follows.
	 */
	private ProgressDialog progressDialog;// 查询购买信息过程中的progressDialog
	private ClickGuard buyClickHandler;
	/**
	 * Starts as yearly and is toggled by the two plan rows; launchPurchase reads it for the SKU
	 * and for the buy statistic's operateId.
	 */
	private boolean isYearlyPlan = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_new);

		// Must exist before initViews wires the buy button, whose listener uses it.
		buyClickHandler = new ClickGuard();
		initViews();

		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 1 when the extra is absent; it is reported as the entrance in the
			// page-show and buy statistics and passed to reportPurchaseSuccess.
			guideIndex = intent.getIntExtra("guide_index", 1);
			String saleArea = intent.getStringExtra("sale-area");
			String saleType = intent.getStringExtra("sale-type");
			// The sale-notice event is reported only when both extras are present.
			if (saleArea != null && saleType != null) {
				Statistics101Bean bean = Statistics101Bean.create();
				bean.operateId = "c000_sale_notice";
				bean.entrance = saleArea;
				bean.tab = saleType;
				StatsReporter.reportBean(bean);
			}
		}

		// statistics
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "pre_page_show";
		bean.entrance = String.valueOf(guideIndex);
		bean.tab = "2";

		ABTest abtest = ABTest.getInstance();
		// statisticsObject is "1" for either promotion and "2" otherwise; launchPurchase applies
		// the same rule.
		if (abtest.isHKAndTWUserInPromotions() || abtest.isEastSouthAsiaUserInPromotions()){
			bean.statisticsObject = "1";
		} else {
			bean.statisticsObject = "2";
		}

		StatsReporter.reportBean(bean);

		//查询付费数据。
		//记录查询中的状态
		billingManager = new BillingManager();
		billingManager.initialize(this, new BillingManager.InventoryListener(){

			@Override
			public void onInventoryReady(int response, Inventory inventory) {
				// Marked done even when inventory is null, so a later buy click launches the
				// purchase instead of waiting again.
				isPurchaseQueryDone = true;
				if(inventory != null) {
					List<Purchase> list = inventory.getAllPurchases();
					if(list.size() == 0) {
						isPurchased = false;
					} else {
						// Only the first purchase is examined: auto-renewing counts as purchased,
						// otherwise purchase state 0 does. For example, a non-renewing purchase
						// with state 0 gives true, and any other state gives false.
						Purchase purchase = list.get(0);
						if(purchase.isAutoRenewing()) {
							isPurchased = true;
						} else if(purchase.getPurchaseState() == 0) {
							isPurchased = true;
						} else {
							isPurchased = false;
						}
					}
					// Runs only with an inventory; with null, the preference-based state set in
					// initViews stays on screen.
					updatePurchaseView(isPurchased);
				}
				// A non-null dialog means buy was pressed before the query ended. Nulling it
				// before tryPurchase, with the flag already true, sends tryPurchase straight to
				// launchPurchase.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
					tryPurchase();
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the billing manager set up in onCreate.
		billingManager.dispose();
	}

	/**
	 * Must run after setContentView, since every lookup here targets the premium layout; it ends
	 * by applying the preference-based purchased view.
	 */
	private void initViews(){
		ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		final TextView premiumYearDesc1 = ViewFinder.find(this, R.id.premiumYearDesc1);
		final TextView premiumMonthDesc1 = ViewFinder.find(this, R.id.premiumMonthDesc1);

		final ImageView premiumYearIcon = ViewFinder.find(this, R.id.premiumYearIcon);
		final ImageView premiumMonthIcon = ViewFinder.find(this, R.id.premiumMonthIcon);

		// Each plan row swaps the two selection icons and sets isYearlyPlan; nothing reads the
		// flag again until launchPurchase.
		ViewFinder.find(this, R.id.premiumYear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				premiumYearIcon.setImageResource(R.drawable.ic_selected_premium);
				premiumMonthIcon.setImageResource(R.drawable.ic_unselected);
				isYearlyPlan = true;
			}
		});

		ViewFinder.find(this, R.id.premiumMonth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				premiumYearIcon.setImageResource(R.drawable.ic_unselected);
				premiumMonthIcon.setImageResource(R.drawable.ic_selected_premium);
				isYearlyPlan = false;
			}
		});

		ViewFinder.find(this, R.id.premiumBuyButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated clicks are dropped, so a double tap cannot start two purchase
				// attempts.
				if(buyClickHandler.isFastClick(v)){
					return;
				}

				tryPurchase();
			}
		});

		View premiumIcon = ViewFinder.find(this, R.id.premiumIcon);
		View premiumTitle = ViewFinder.find(this, R.id.premiumTitle);
		View premium77 = ViewFinder.find(this, R.id.premium77);
		View premiumSE = ViewFinder.find(this, R.id.premiumSE);
		final TextView premiumYearDesc2 = ViewFinder.find(this, R.id.premiumYearDesc2);
		final TextView premiumMonthDesc2 = ViewFinder.find(this, R.id.premiumMonthDesc2);

		ABTest abTest = ABTest.getInstance();

		// Groups are checked in the order a, b, e, f, g, h, then the HK/TW promotion, then the
		// East South Asia promotion; the first match wins. Groups a, b, e and the final fallback
		// all show the same texts.
		if(abTest.isTestUser("a")){
			premiumYearDesc1.setText(R.string.premium_guide_new_price_year_left_40);
			premiumYearDesc2.setText(R.string.premium_guide_new_price_year_right_2399);

			premiumMonthDesc1.setText(R.string.premium_guide_new_price_month_left_5);
			premiumMonthDesc2.setText(R.string.premium_guide_new_price_month_right_299);
		} else if (abTest.isTestUser("b")) {
			premiumYearDesc1.setText(R.string.premium_guide_new_price_year_left_40);
			premiumYearDesc2.setText(R.string.premium_guide_new_price_year_right_2399);

			premiumMonthDesc1.setText(R.string.premium_guide_new_price_month_left_5);
			premiumMonthDesc2.setText(R.string.premium_guide_new_price_month_right_299);
		} else if (abTest.isTestUser("e")) {
			premiumYearDesc1.setText(R.string.premium_guide_new_price_year_left_40);
			premiumYearDesc2.setText(R.string.premium_guide_new_price_year_right_2399);

			premiumMonthDesc1.setText(R.string.premium_guide_new_price_month_left_5);
			premiumMonthDesc2.setText(R.string.premium_guide_new_price_month_right_299);
		} else if (abTest.isTestUser("f")) {
			premiumYearDesc1.setText(R.string.premium_guide_new_price_year_left_28);
			premiumYearDesc2.setText(R.string.premium_guide_new_price_year_right_1699);

			premiumMonthDesc1.setText(R.string.premium_guide_new_price_month_left_5);
			premiumMonthDesc2.setText(R.string.premium_guide_new_price_month_right_299);
		} else if (abTest.isTestUser("g")) {
			premiumYearDesc1.setText(R.string.premium_guide_new_price_year_left_20);
			premiumYearDesc2.setText(R.string.premium_guide_new_price_year_right_1199);

			premiumMonthDesc1.setText(R.string.premium_guide_new_price_month_left_3);
			premiumMonthDesc2.setText(R.string.premium_guide_new_price_month_right_179);

		} else if (abTest.isTestUser("h")) {
			premiumYearDesc1.setText(R.string.premium_guide_new_price_year_left_12);
			premiumYearDesc2.setText(R.string.premium_guide_new_price_year_right_719);

			premiumMonthDesc1.setText(R.string.premium_guide_new_price_month_left_3);
			premiumMonthDesc2.setText(R.string.premium_guide_new_price_month_right_179);

		} else if (abTest.isHKAndTWUserInPromotions()) {
			premiumIcon.setVisibility(View.GONE);
			premiumTitle.setVisibility(View.GONE);
			premium77.setVisibility(View.VISIBLE);

			premiumYearDesc1.setText(R.string.premium_guide_new_sale_price_year_left);
			premiumMonthDesc1.setText(R.string.premium_guide_new_sale_price_month_left);

			premiumYearDesc2.setText(R.string.premium_guide_new_sale_price_year_right);
			premiumMonthDesc2.setText(R.string.premium_guide_new_sale_price_month_right);

		} else if (abTest.isEastSouthAsiaUserInPromotions()) {
			premiumIcon.setVisibility(View.GONE);
			premiumTitle.setVisibility(View.GONE);
			premiumSE.setVisibility(View.VISIBLE);

			premiumYearDesc1.setText(R.string.premium_guide_new_sale_price_year_left);
			premiumMonthDesc1.setText(R.string.premium_guide_new_sale_price_month_left);

			premiumYearDesc2.setText(R.string.premium_guide_new_sale_price_year_right);
			premiumMonthDesc2.setText(R.string.premium_guide_new_sale_price_month_right);

		} else {
			premiumYearDesc1.setText(R.string.premium_guide_new_price_year_left_40);
			premiumYearDesc2.setText(R.string.premium_guide_new_price_year_right_2399);

			premiumMonthDesc1.setText(R.string.premium_guide_new_price_month_left_5);
			premiumMonthDesc2.setText(R.string.premium_guide_new_price_month_right_299);
		}

		// OR-ing the flag keeps the existing paint flags, so in every branch the left-hand texts
		// are drawn struck through.
		premiumYearDesc1.getPaint().setFlags(premiumYearDesc1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		premiumMonthDesc1.getPaint().setFlags(premiumMonthDesc1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		//默认处理。
		isPurchased = AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) != -1;
		updatePurchaseView(isPurchased);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing manager gets the first chance at the result; only results it does not handle
		// reach the superclass.
		if (!billingManager.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 购买跟查询购买信息有重叠，等最上面查询结束会自动触发购买。
	 * 如果没有查询结束，先给出一个菊花等待，查询结束会自动触发购买。
	 */
	private void tryPurchase(){
		if(isPurchaseQueryDone){
			launchPurchase();
		}else{
			// The dialog is cancelable, and onCancel nulls the field, so a dismissed wait does not
			// launch a purchase when the query completes.
			progressDialog = ProgressDialog.show(
					this, 
					null, 
					getResources().getString(R.string.premium_guide_loading), 
					false, 
					true, 
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							progressDialog = null;
						}
					});
		}
	}

	/**
	 * 不同状态下，用户看到的东西不一样
	 * @param isPurchased 是否已购买
	 */
	private void updatePurchaseView(boolean isPurchased) {
		// Views are looked up on every call, so this works both from initViews and from the
		// billing callbacks.
		final LinearLayout linearLayout = ViewFinder.find(this, R.id.premium_guide_container);
		final TextView premiumTitle = ViewFinder.find(this, R.id.premiumTitle);
		final View premiumIcon = ViewFinder.find(this, R.id.premiumIcon);
		final View premium77 = ViewFinder.find(this, R.id.premium77);
		final View premiumSE = ViewFinder.find(this, R.id.premiumSE);


		// Purchased: the title switches to the purchased text, the plan container and both
		// promotion banners are hidden.
		if (isPurchased) {
			premiumTitle.setText(R.string.premium_guide_title_purchased);
			premiumTitle.setVisibility(View.VISIBLE);
			premiumIcon.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
			premium77.setVisibility(View.GONE);
			premiumSE.setVisibility(View.GONE);
		} else {
			// Not purchased: the same promotion priority as in initViews applies, and the plan
			// container is shown.
			ABTest abTest = ABTest.getInstance();
			if (abTest.isHKAndTWUserInPromotions()){
				premiumIcon.setVisibility(View.GONE);
				premiumTitle.setVisibility(View.GONE);
				premium77.setVisibility(View.VISIBLE);
				premiumSE.setVisibility(View.GONE);
			} else if (abTest.isEastSouthAsiaUserInPromotions()){
				premiumIcon.setVisibility(View.GONE);
				premiumTitle.setVisibility(View.GONE);
				premium77.setVisibility(View.GONE);
				premiumSE.setVisibility(View.VISIBLE);
			} else {
				premiumTitle.setVisibility(View.VISIBLE);
				premiumIcon.setVisibility(View.VISIBLE);
				premium77.setVisibility(View.GONE);
				premiumSE.setVisibility(View.GONE);
				premiumTitle.setText(R.string.premium_guide_new_title);
			}
			linearLayout.setVisibility(View.VISIBLE);
		}

	}



	/**
	 * 根据AB测试分组和促销状态选择商品并发起购买，同时上报统计。
	 */
	private void launchPurchase(){

		// The SKU is chosen in three stages: by test group, but only when isValidTestDate holds
		// and ad links are not blocked; then the default yearly or monthly pair; then a promotion
		// override that replaces any earlier choice. For example, group g with monthly and no
		// promotion gives "com.dravabex.security_annual.premium.179.correct", while the same user
		// in the HK/TW promotion gets "com.dravabex.security_monthly.premium.149.sale".
		String sku = null;
		ABTest abTest = ABTest.getInstance();
		if(abTest.isValidTestDate() && !AdLinkOpener.isAdLinkBlocked()){
			if (abTest.isTestUser("a")) {
				if(isYearlyPlan){
					sku = "com.dravabex.security.annual_premium_2399";
				} else {
					sku = "com.dravabex.security.monthly_premium_299";
				}
			} else if (abTest.isTestUser("b")) {
				if(isYearlyPlan){
					sku = "com.dravabex.security.annual_premium_2399";
				} else {
					sku = "com.dravabex.security.monthly_premium_299";
				}
			} else if (abTest.isTestUser("e")) {
				if(isYearlyPlan){
					sku = "com.dravabex.security.annual_premium_2399";
				} else {
					sku = "com.dravabex.security.monthly_premium_299";
				}
			} else if (abTest.isTestUser("f")) {
				if(isYearlyPlan){
					sku = "com.dravabex.security_annual.premium.1699";
				} else {
					sku = "com.dravabex.security.monthly_premium_299";
				}
			} else if (abTest.isTestUser("g")) {
				if(isYearlyPlan){
					sku = "com.dravabex.security_anual.premium.1199.sale";
				} else {
					sku = "com.dravabex.security_annual.premium.179.correct";
				}
			} else if (abTest.isTestUser("h")) {
				if (isYearlyPlan) {
					sku = "com.dravabex.security_annual.premium.719.correct";
				} else {
					sku = "com.dravabex.security_annual.premium.179.correct";
				}
			}
		}

		// Null here when outside the valid test date, when ad links are blocked, or when the user
		// is in none of the listed groups.
		if (sku == null){
			if(isYearlyPlan){
				sku = "com.dravabex.security.annual_premium_2399";
			} else {
				sku = "com.dravabex.security.monthly_premium_299";
			}
		}

		String isInPromotions;

		if (abTest.isHKAndTWUserInPromotions() || abTest.isEastSouthAsiaUserInPromotions()){
			if(isYearlyPlan){
				sku = "com.dravabex.security_anual.premium.1199.sale";
			} else {
				sku = "com.dravabex.security_monthly.premium.149.sale";
			}

			isInPromotions = "1";
		} else {
			isInPromotions = "2";
		}

		// Copied into a final local so the anonymous purchase listener can capture it.
		final String promotionsStatus = isInPromotions;
		billingManager.launchPurchaseFlow(this, sku, new BillingManager.PurchaseListener(){

			@Override
			public void onPurchaseFinished(BillingResult result,
										   Purchase purchase) {
				int code = result.getResponse();
				// Response 0 is handled as success: the view switches to purchased, the premium
				// dialog opens, and the success is reported with the guide index and promotion
				// status.
				if(result.getResponse() == 0){
					updatePurchaseView(true);
					PremiumActivity.showPremiumDialog(PremiumNewActivity.this);
					//统计购买成功
					billingManager.reportPurchaseSuccess(purchase, String.valueOf(guideIndex), promotionsStatus);

				} else if (code == -2011) {
					// Only response -2011 shows an error toast; other non-zero responses produce
					// no feedback here.
					Toast.makeText(PremiumNewActivity.this, R.string.premium_gp_error, Toast.LENGTH_LONG).show();
				}
			}

		});

		//统计
		Statistics101Bean bean = Statistics101Bean.create();
		// Reported right after the purchase flow is launched, not when it finishes; tab is "2" if
		// already purchased, otherwise "1".
		bean.operateId = isYearlyPlan ? "pre_buy_year" : "pre_buy_month";
		bean.entrance = String.valueOf(guideIndex);
		bean.tab = isPurchased ? "2" : "1";

		if (abTest.isHKAndTWUserInPromotions() || abTest.isEastSouthAsiaUserInPromotions()){
			bean.statisticsObject = "1";
		} else {
			bean.statisticsObject = "2";
		}

		StatsReporter.reportBean(bean);
	}
}
