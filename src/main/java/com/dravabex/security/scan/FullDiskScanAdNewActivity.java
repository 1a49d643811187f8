/*
 * Runs the screen shown after a full-disk scan: a safe icon animates while native ads load, then
 * the title and description move up and an ad card or recommend card fades in. onCreate sets up
 * the views, the event bus subscriptions and a home-key receiver, then calls startIntroAnimation,
 * which picks the ad source. The fade animator's end callback calls showAdContent, which binds
 * each AdItem into the views that showNativeAds inflated into adPlaceholder, in the same order.
 * adSource, adItems and recommendIndex are shared state that the reports and releaseAds read
 * later. Ad clicks, the recommend click, both back paths and the home key each go through
 * reportDepth, which sends at most one depth report per activity instance.
 */
package com.dravabex.security.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravabex.security.MainActivity;
import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;
import com.dravabex.security.activity.view.RoundImageView;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.common.ui.RotatedImageView2;
import com.dravabex.security.receiver.HomeKeyEventReceiver;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;

import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdLinkOpener;
import unnamed.ScanFinishAdManager;
import unnamed.AdViewBinder;
import unnamed.AltAdManager;
import unnamed.AppComponents;
import unnamed.CubicBezierInterpolator;
import unnamed.DensityUtil;
import unnamed.EventSubscriber;
import unnamed.ExperimentFlags;
import unnamed.HomeKeyEvent;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.RecommendAdHelper;
import unnamed.SecurityStatusManager;
import unnamed.StatsReporter;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;

/**
 * 全盘查杀广告页
 */
public class FullDiskScanAdNewActivity extends BaseActivity implements ScanFinishAdManager.AdManagerListener {

    /**
     * Log tag, used only by the home-key handler.
     */
    private static final String TAG = "FullDiskScanAdNew";
    /**
     * Root of the card that was bound last. slideInAd, slideInRecommend and the INVISIBLE toggles
     * act on whatever card this points at when they run.
     */
    private View adContainer;
    private RotatedImageView2 coverImage;
    private RoundImageView iconImage;
    private TextView adTitle;
    private TextView adDesc;
    private TextView adButton;
    /**
     * Holds the inflated ad views, one child per AdItem in list order, or a single recommend card;
     * showAdContent looks children up by that index.
     */
    private FrameLayout adPlaceholder;

    /**
     * Target of both fadeAnimator and rotateAnimator.
     */
    private ImageView safeIcon;
    /**
     * Created once in startIntroAnimation. Its end callback hides the icon and calls
     * showAdContent(true), so no ad or recommend content appears until a fade has run to its end.
     */
    private ObjectAnimator fadeAnimator;
    /**
     * Gap in dp between the back button and the animated title/description targets: 8 by default,
     * 10 when ExperimentFlags is enabled.
     */
    private int infoMarginDp = 8;
    /**
     * Spins the icon while ads load; onAdChanged can end it early so the source check runs sooner.
     */
    private ObjectAnimator rotateAnimator;
    private TextView titleText;
    private TextView descText;
    /**
     * Read from the "no-virus" intent extra; it selects which description string initViews shows.
     */
    private boolean noVirus = false;

    private boolean adClicked = false;


    //广告来源 (0:无 1:ScanFinishAdManager 2:AltAdManager)
    private int adSource = 0;
    /**
     * Stays null until a source is ready. Null sends showAdContent to the recommend path and makes
     * click handling and Facebook unregistration skip their loops.
     */
    private ArrayList<AdItem> adItems;
    private ImageView recommendIcon;

    //推荐卡片下标，-1 表示无推荐
    private int recommendIndex;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private HomeKeyEventReceiver homeKeyReceiver;

    //进入页面的时间，用于深度页上报
    private long startTime = 0;

    //是否已经上报广告深度
    private boolean depthReported = false;

    /**
     * Order matters. infoMarginDp is set before any animation reads it. noVirus is read before
     * initViews uses it. initViews runs before startIntroAnimation because the animators target
     * safeIcon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_new);

        if (ExperimentFlags.isEnabled()) {
            // The experiment variant moves the title target 10 dp below the back button's top and
            // the description target 10 dp above its bottom, instead of 8.
            infoMarginDp = 10;
        }

        applySecurityStatus(SecurityStatusManager.getInstance().getSecurityStatus());

        setupBackButton();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extra defaults to false, so the description then says threats were resolved.
            noVirus = intent.getBooleanExtra("no-virus", false);
        }
        initViews();
        // The activity is registered for onEventMainThread(HomeKeyEvent), and clickSubscriber for
        // ad clicks; onDestroy unregisters both.
        SecurityApplication.getEventBus().register(this);
        SecurityApplication.getEventBus().register(clickSubscriber);
        startIntroAnimation();
        //完成页展示报点
        reportFinishShow();
        // Lets ScanFinishAdManager call onAdChanged to cut the spin short; the back paths and
        // onDestroy clear it.
        ScanFinishAdManager.getInstance().setListener(this);
        // The code 23 given here is the key code that onEventMainThread(HomeKeyEvent) checks for.
        homeKeyReceiver = new HomeKeyEventReceiver(23);
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Resets the one-shot depth report; startTime is the base for the seconds sent in its
        // remark.
        depthReported = false;
        startTime = System.currentTimeMillis();
        MainActivity.scanKind = 2;
    }

    /**
     * The toolbar back button clears the listener, reports depth "3", and then calls
     * BaseActivity's onBackPressed directly. Skipping this class's override keeps depth "4" from
     * being tried and the listener from being cleared twice.
     */
    private void setupBackButton() {
        View backButton = ViewFinder.find(this, R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanFinishAdManager.getInstance().setListener(null);
                //点击返回按钮报点
                if (!depthReported) {
                    reportDepth("3");
                }
                FullDiskScanAdNewActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Looks up only the views of the static layout; ad and recommend views are inflated later into
     * adPlaceholder.
     */
    private void initViews() {
        safeIcon = (ImageView) findViewById(R.id.iv_safe);
        titleText = (TextView) findViewById(R.id.tv_title);
        descText = (TextView) findViewById(R.id.tv_desc);
        if (noVirus) {
            descText.setText(getResources().getString(R.string.finish_no_threads));
        } else {
            descText.setText(getResources().getString(R.string.finish_resolve_threads));
        }
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

    }

    /**
     * Each item gets its own inflated view. The shared fields (adContainer, coverImage, adTitle,
     * ...) point at the views of the last item; showAdContent points them at each item's in turn.
     */
    private void showNativeAds() {
        if (adItems != null) {
            // Clearing first keeps child index i equal to adItems index i, which showAdContent
            // depends on.
            adPlaceholder.removeAllViews();
            for (AdItem item : adItems) {
                if (item.isAppInstallAd()) {
                    NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);
                    adContainer = nativeAppInstallAdView.findViewById(R.id.ad_container);
                    coverImage = (RotatedImageView2) nativeAppInstallAdView.findViewById(R.id.iv_ad_cover);
                    iconImage = (RoundImageView) nativeAppInstallAdView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_desc);
                    adButton = (TextView) nativeAppInstallAdView.findViewById(R.id.btn_ad_download);
                    adButton.setText(getResources().getString(R.string.ad_install_now));
                    // The asset views are registered with the AdMob native view before
                    // setNativeAd, so the SDK knows which views make up the ad.
                    nativeAppInstallAdView.setHeadlineView(adTitle);
                    nativeAppInstallAdView.setImageView(coverImage);
                    nativeAppInstallAdView.setBodyView(adDesc);
                    nativeAppInstallAdView.setCallToActionView(adButton);
                    nativeAppInstallAdView.setIconView(iconImage);
                    nativeAppInstallAdView.setNativeAd(item.getAppInstallAd());
                    adPlaceholder.addView(nativeAppInstallAdView);
                } else if (item.isContentAd()) {
                    NativeContentAdView nativeContentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);
                    adContainer = nativeContentAdView.findViewById(R.id.ad_container);
                    coverImage = (RotatedImageView2) nativeContentAdView.findViewById(R.id.iv_ad_cover);
                    iconImage = (RoundImageView) nativeContentAdView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_desc);
                    adButton = (TextView) nativeContentAdView.findViewById(R.id.btn_ad_download);
                    adButton.setText(getResources().getString(R.string.ad_install_now));
                    nativeContentAdView.setHeadlineView(adTitle);
                    nativeContentAdView.setImageView(coverImage);
                    nativeContentAdView.setBodyView(adDesc);
                    nativeContentAdView.setCallToActionView(adButton);
                    // Content ads register the icon view as the logo rather than as an icon.
                    nativeContentAdView.setLogoView(iconImage);
                    nativeContentAdView.setNativeAd(item.getContentAd());
                    adPlaceholder.addView(nativeContentAdView);
                } else {
                    // Items that are neither AdMob kind get a plain layout with no SDK wrapper;
                    // AdViewBinder.registerViews in showAdContent wires them up.
                    LinearLayout adView = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
                    adContainer = adView.findViewById(R.id.ad_container);
                    coverImage = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                    iconImage = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                    adButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                    adButton.setText(getResources().getString(R.string.ad_install_now));
                    adPlaceholder.addView(adView);
                }
            }
            // Kept hidden until slideInAd makes it visible. Because adContainer was overwritten in
            // each pass of the loop, it is the last item's container here.
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void showRecommendAd() {
        // pickIndex returns -1 when there is no card to show; the card is then neither built nor
        // reported.
        recommendIndex = RecommendAdHelper.pickIndex();
        if (recommendIndex != -1) {
            adPlaceholder.removeAllViews();
            FrameLayout recommendView = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_recommend, null);
            adContainer = recommendView.findViewById(R.id.ad_container);
            recommendIcon = (ImageView) recommendView.findViewById(R.id.iv_ad_icon);
            adTitle = (TextView) recommendView.findViewById(R.id.tv_ad_title);
            adDesc = (TextView) recommendView.findViewById(R.id.tv_ad_desc);
            adButton = (TextView) recommendView.findViewById(R.id.btn_ad_download);
            adPlaceholder.addView(recommendView);
            // The card is filled and its show report sent now, but it stays invisible until
            // slideInRecommend runs after the fade.
            bindRecommendAd();
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds only indices 0 to 2. Reports use a 1-based card number, so index 0 is reported as card
     * "1". The click sends the card-click report and depth "2", then opens the card's link through
     * AdLinkOpener.
     */
    private void bindRecommendAd() {
        if (recommendIndex >= 0 && recommendIndex < 3) {
            recommendIcon.setImageResource(RecommendAdHelper.iconRes(recommendIndex));
            adTitle.setText(getResources().getString(RecommendAdHelper.titleRes(recommendIndex)));
            adDesc.setText(getResources().getString(RecommendAdHelper.descRes(recommendIndex)));
            adButton.setText(getResources().getString(RecommendAdHelper.buttonRes(recommendIndex)));
            adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //推荐广告点击上报
                    reportCardClick(recommendIndex + 1);
                    if (!depthReported) {
                        reportDepth("2");
                    }
                    AdLinkOpener.open(SecurityApplication.getAppContext(), RecommendAdHelper.linkUrl(recommendIndex), null);
                }
            });
            //推荐广告展示上报
            reportCardShow(recommendIndex + 1);
            // Recorded after the show report, so RecommendAdHelper can take the card into account
            // the next time it picks.
            RecommendAdHelper.markShown(recommendIndex);
        }
    }

    private void startIntroAnimation() {
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(safeIcon, "alpha", 1.0f, 0.0f);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    safeIcon.setVisibility(View.GONE);
                    showAdContent(true);
                }
            });
        }

        //判断GP是否没数据
        final boolean noGpData = AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) == -1;
        boolean adsReady = ScanFinishAdManager.getInstance().isReady();
        // If ads are already loaded, they are shown at once and the icon fades. Otherwise the icon
        // spins while ads load, then the first ready source wins: ScanFinishAdManager, then AltAdManager,
        // then a recommend card.
        if (adsReady) {
            //如果广告已经加载好了，直接取出来
            adItems = ScanFinishAdManager.getInstance().getAds();
            adSource = 1;
            showNativeAds();
            // The fade waits 800 ms without holding up the main thread.
            fadeAnimator.setStartDelay(800);
            fadeAnimator.setDuration(800);
            fadeAnimator.start();

        } else {
            //动画时间
            fadeAnimator.setDuration(800);

            if (rotateAnimator == null) {
                // One full turn around the vertical axis per pass.
                rotateAnimator = ObjectAnimator.ofFloat(safeIcon, "rotationY", 0.0f, 360f);
                rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // If ScanFinishAdManager is still not ready, it gets one last 500 ms before the
                        // fallbacks are tried; the main thread goes on meanwhile.
                        long wait = 0;
                        if (!ScanFinishAdManager.getInstance().isReady()) {
                            wait = 500;
                        }

                        SecurityApplication.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Readiness is checked again when the task runs, so an ad that
                                // became ready during the 500 ms wait is still used.
                                if (ScanFinishAdManager.getInstance().isReady()) {
                                    adItems = ScanFinishAdManager.getInstance().getAds();
                                    adSource = 1;
                                    showNativeAds();
                                    fadeAnimator.start();
                                } else if (AltAdManager.getInstance().hasAds()) {
                                    adItems = AltAdManager.getInstance().getAds();
                                    adSource = 2;
                                    showNativeAds();
                                    fadeAnimator.start();
                                } else if (noGpData && NetworkUtil.isConnected(getApplicationContext())) {
                                    recommendIndex = RecommendAdHelper.pickIndex();
                                    if (recommendIndex >= 0 && recommendIndex < 3) {
                                        // The fade starts before the card is built, but
                                        // showRecommendAd runs at once while the fade lasts 800
                                        // ms. The card therefore exists when the fade's end calls
                                        // showAdContent, which sees adItems as null and slides the
                                        // card in.
                                        fadeAnimator.start();
                                        showRecommendAd();
                                    }
                                }
                            }
                        }, wait);
                    }
                });
            }
            rotateAnimator.setDuration(800);
            // A repeat count of 2 gives three passes of 800 ms, about 2.4 s, unless onAdChanged
            // ends the animation early.
            rotateAnimator.setRepeatCount(2);
            rotateAnimator.start();
            rotateAnimator.start();
        }
    }

    /**
     * Moves the view from its layout position to x = 48 dp and y = back button top + infoMarginDp,
     * while the text size goes from 30 to 20 over 600 ms. The "TextSize" property drives
     * TextView.setTextSize(float), which takes sp. Example: back button top at 100 px and
     * dpToPx(8) giving 16 px gives targetY = 116 px.
     */
    private AnimatorSet animateToTop(View view) {
        int startY = view.getTop();
        int startX = view.getLeft();
        int targetX = DensityUtil.dpToPx(48.0f, this);
        int targetY = ViewFinder.find(this, R.id.ib_back).getTop() + DensityUtil.dpToPx(infoMarginDp, this);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator yMove = ObjectAnimator.ofFloat(view, View.Y, startY, targetY);
        yMove.setDuration(600);
        ObjectAnimator xMove = ObjectAnimator.ofFloat(view, View.X, startX, targetX);
        xMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        xMove.setDuration(600);
        ObjectAnimator scaleSmall = ObjectAnimator.ofFloat(view, "TextSize", 30f, 20f);
        scaleSmall.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleSmall).with(xMove).with(yMove);
        return animatorSet;
    }

    /**
     * Same movement as animateToTop, but the target y is the back button's bottom minus
     * infoMarginDp, and the text size goes from 16 to 12. The description therefore ends up just
     * under the title, inside the back button's height.
     */
    private AnimatorSet animateToBottom(View view) {
        int startY = view.getTop();
        int startX = view.getLeft();
        int targetX = DensityUtil.dpToPx(48.0f, this);
        int targetY = ViewFinder.find(this, R.id.ib_back).getBottom() - DensityUtil.dpToPx(infoMarginDp, this);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator yMove = ObjectAnimator.ofFloat(view, View.Y, startY, targetY);
        yMove.setDuration(600);
        ObjectAnimator xMove = ObjectAnimator.ofFloat(view, View.X, startX, targetX);
        xMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        xMove.setDuration(600);
        ObjectAnimator scaleSmall = ObjectAnimator.ofFloat(view, "TextSize", 16f, 12f);
        scaleSmall.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleSmall).with(xMove).with(yMove);
        return animatorSet;
    }

    /**
     * Starts the view one own-height lower and slides it to its place while alpha rises from 0 to
     * 1, both over 1500 ms. The view is made visible in onAnimationStart, so it stays invisible
     * during any start delay.
     */
    private AnimatorSet fadeSlideIn(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        slideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
        slideIn.setDuration(1500);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1f);
        fadeIn.setDuration(1500);
        animatorSet.setInterpolator(new CubicBezierInterpolator(0f, 1f, 0f, 1f));
        animatorSet.play(fadeIn).with(slideIn);
        return animatorSet;
    }

    /**
     * Called once per item by showAdContent, so the title and description animations start again
     * for each item.
     */
    private void slideInAd() {
        Logger.log("AdActivity", "slideInAd: hasAd");
        if (adContainer != null) {
            // The ad tag is looked up in the activity layout, not inside the inflated ad view.
            ImageView adTag = (ImageView) findViewById(R.id.iv_ad_tag);
            adTag.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            AnimatorSet textTopAnim = animateToTop(titleText);
            AnimatorSet textBottomAnim = animateToBottom(descText);
            textTopAnim.start();
            textBottomAnim.start();
            View[] childviews = {coverImage, iconImage, adTitle, adDesc, adButton};
            for (int i = 0; i < childviews.length; i++) {
                childviews[i].setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < childviews.length; i++) {
                AnimatorSet visibilityAnim = fadeSlideIn(childviews[i]);
                // Staggers the five views: the cover starts at 220 ms, then the icon at 320, title
                // at 420, description at 520 and button at 620.
                visibilityAnim.setStartDelay(i * 100 + 220);
                visibilityAnim.start();
            }
        }
    }

    /**
     * Same sequence as slideInAd, without the ad tag and cover: four views, starting at 220, 320,
     * 420 and 520 ms.
     */
    private void slideInRecommend() {
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
            AnimatorSet textTopAnim = animateToTop(titleText);
            AnimatorSet textBottomAnim = animateToBottom(descText);
            textTopAnim.start();
            textBottomAnim.start();
            View[] childviews = {recommendIcon, adTitle, adDesc, adButton};
            for (int i = 0; i < childviews.length; i++) {
                childviews[i].setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < childviews.length; i++) {
                AnimatorSet visibilityAnim = fadeSlideIn(childviews[i]);
                visibilityAnim.setStartDelay(i * 100 + 220);
                visibilityAnim.start();
            }
        }
    }

    /**
     * With ads, each item is bound into its own views and slides in; the show report covering all
     * items is sent once. Without ads, a valid recommend index slides in the card.
     */
    private void showAdContent(boolean slide) {
        if (adItems != null) {
            for (int i = 0; i < adItems.size(); i++) {
                AdItem item = adItems.get(i);
                // showNativeAds added one view per item to adPlaceholder, in the same order.
                View adView = adPlaceholder.getChildAt(i);
                adContainer = adView.findViewById(R.id.ad_container);
                coverImage = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                iconImage = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                // The application context is used for binding and registering, not the activity.
                Context context = getApplicationContext();
                AdViewBinder.bindTitle(item, adTitle);
                AdViewBinder.bindDescription(item, adDesc);
                AdViewBinder.bindButton(item, adButton);
                AdViewBinder.bindIcon(context, item, iconImage);
                AdViewBinder.bindCover(context, item, coverImage);
                AdViewBinder.prepare(item);
                AdViewBinder.registerViews(context, item, item.getDisplayType(), adContainer, coverImage, iconImage, adDesc, adTitle, adButton);
                if (slide) {
                    slideInAd();
                }
                // AdViewBinder sends a show report for each item; the dep_ad_show report below is
                // sent once for the whole list.
                AdViewBinder.reportShow(getApplicationContext(), item);
            }
            //广告展示上报
            reportAdShow();
        } else {
            // No ads: the card slides in only if showRecommendAd picked a valid index.
            if (recommendIndex >= 0 && recommendIndex < 3) {
                slideInRecommend();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * System back clears the listener so ScanFinishAdManager stops calling back into this
     * activity, and reports depth "4" if no depth report was sent yet.
     */
    @Override
    public void onBackPressed() {
        ScanFinishAdManager.getInstance().setListener(null);
        //系统返回键报点
        if (!depthReported) {
            reportDepth("4");
        }
        super.onBackPressed();
    }

    /**
     * Only a click whose id matches a shown item counts. It stops the cover rotation, reports
     * depth "1" if nothing was sent yet, and releases ScanFinishAdManager.
     */
    private final EventSubscriber<AdClickEvent> clickSubscriber = new EventSubscriber<AdClickEvent>() {
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (adItems != null) {
                for (AdItem item : adItems) {
                    if (item != null && item.getAdId() == event.getAdId()) {
                        if (coverImage != null) {
                            // Stops the rotation of the cover view that was bound last.
                            coverImage.stopRotation();
                        }
                        adClicked = true;
                        //广告点击上报
                        FullDiskScanAdNewActivity.this.reportAdClick(item);
                        if (!depthReported) {
                            reportDepth("1");
                        }
                        // Runs for every match, whichever manager supplied the ads.
                        ScanFinishAdManager.getInstance().release();
                        AdViewBinder.reportClick(getApplicationContext(), item);
                    }
                }
            }
        }
    };

    /**
     * Ads are released before the listener is cleared and the subscribers removed. The receiver
     * must be unregistered because onCreate always registered it.
     */
    @Override
    public void onDestroy() {
        releaseAds();
        ScanFinishAdManager.getInstance().setListener(null);
        SecurityApplication.getEventBus().unregister(this);
        SecurityApplication.getEventBus().unregister(clickSubscriber);
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    /**
     * Facebook ads have their views unregistered. Then the source that supplied the ads is
     * released: AltAdManager for source 2, ScanFinishAdManager otherwise, including when no ad was shown.
     */
    private void releaseAds() {
        if (coverImage != null) {
            // The drawable is cleared before recycle() is called on the cover view.
            coverImage.setImageDrawable(null);
            coverImage.recycle();
        }
        if (adItems != null) {
            for (AdItem item : adItems) {
                //处理facebook的监听广告移除
                NativeAd nativeAd = item.getNativeAd();
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
            }
        }
        // The same adSource value also picks the "4" digit in the ad reports.
        if (adSource == 2) {
            AltAdManager.getInstance().unregisterAds();
            AltAdManager.getInstance().clearAds();
        } else {
            ScanFinishAdManager.getInstance().release();
        }
    }

    /**
     * Entrance is "0" followed by one digit per item: 4 for AltAdManager, 1 for Facebook, 3 for
     * AdMob content or install ads, and 2 for others. For example, a Facebook ad then a content ad
     * from ScanFinishAdManager gives "013". With no items it stays "0".
     */
    private void reportAdShow() {
        String entrance = "0";
        if (adItems != null) {
            for (AdItem item : adItems) {
                if (adSource == 2) {
                    entrance = entrance + "4";
                } else if (item.isFacebookAd()) {
                    entrance = entrance + "1";
                } else if (item.isContentAd() || item.isAppInstallAd()) {
                    entrance = entrance + "3";
                } else {
                    entrance = entrance + "2";
                }
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "dep_ad_show";
        bean.entrance = entrance;
        StatsReporter.reportBean(bean);
    }

    /**
     * Unlike the show report, only the clicked item's single digit is sent.
     */
    private void reportAdClick(AdItem item) {
        // The starting "0" is always replaced. For example, a clicked AdMob install ad from
        // ScanFinishAdManager sends "3", and any AltAdManager ad sends "4".
        String entrance = "0";
        if (adSource == 2) {
            entrance = "4";
        } else if (item.isFacebookAd()) {
            entrance = "1";
        } else if (item.isContentAd() || item.isAppInstallAd()) {
            entrance = "3";
        } else {
            entrance = "2";
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "dep_ad_cli";
        bean.entrance = entrance;
        StatsReporter.reportBean(bean);
    }

    /**
     * 进入完成页上报
     */
    private void reportFinishShow() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "dep_finsh_show";
        StatsReporter.reportBean(bean);
    }

    /**
     * 推荐卡片展示上报
     */
    private void reportCardShow(int cardIndex) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_prd_card_show";
        // Entrance is the 1-based card number as text, e.g. "1" for index 0.
        bean.entrance = cardIndex + "";
        StatsReporter.reportBean(bean);
    }

    /**
     * 推荐卡片点击上报
     */
    private void reportCardClick(int cardIndex) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_prd_card_cli";
        // Same 1-based numbering as the card show report.
        bean.entrance = cardIndex + "";
        StatsReporter.reportBean(bean);
    }

    /**
     * 广告深度页面上报，每个页面只上报一次
     */
    private void reportDepth(String entrance) {
        // Only the first caller's entrance is sent: "1" ad click, "2" recommend click, "3" toolbar
        // back, "4" system back, "5" home key.
        if (!depthReported) {
            depthReported = true;
            Statistics101Bean bean = new Statistics101Bean();
            bean.operateId = "adv_depth_page";
            bean.entrance = entrance;
            // A recommend card leaves adSource at 0, so sessions that showed only a card report
            // "2".
            bean.tab = (adSource != 0) ? "1" : "2"; //1:展示了广告，2:未展示广告
            // Whole seconds since onCreate, truncated by integer division: 7900 ms gives "7".
            bean.remark = (System.currentTimeMillis() - startTime) / 1000 + "";
            StatsReporter.reportBean(bean);
        }
    }

    /**
     * Ending a running spin fires its end listener at once, which starts the source check with no
     * extra wait if ads are ready. The guard ignores callbacks once the activity is finishing or
     * destroyed.
     */
    @Override
    public void onAdChanged() {
        if (!isFinishing() && !isDestroyed()) {
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.end();
            }
        }
    }

    /**
     * HOME 键事件，尚未上报时上报深度页
     */
    public void onEventMainThread(HomeKeyEvent event) {
        // Acts only on events with key code 23, the code given to homeKeyReceiver in onCreate, and
        // sends depth "5" if nothing was sent yet.
        if (event.getKeyCode() == 23) {
            if (!depthReported) {
                Log.d(TAG, "上传数据HOME数据");
                reportDepth("5");
            }

        }

    }
}
