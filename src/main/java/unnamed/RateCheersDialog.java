/*
 * Shows a five-star rating dialog and routes the user on from it. show goes ahead only when
 * shouldShow allows it; it then counts the appearance in PreferenceStore and schedules a finger
 * hint. Tapping fewer than five stars turns the Yes button into a path to RateFeedbackDialog,
 * while five stars lead to UpgradeDialog on their own after 800 ms. Preference keys written here
 * and in RateFeedbackDialog (the appearance count, key_rate_ispop, key_rate_upgradepop) limit
 * later appearances. Every show, button choice and final outcome is reported through StatsReporter
 * with an entrance code mapped from the entrance field, which shouldShow and reportShowEvent read
 * during show.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;

// Ratings dialog class for cheering
public class RateCheersDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView tipView;
    private TextView noButton;
    private TextView yesButton;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private ImageView fingerView;
    private UpgradeDialog upgradeDialog;
    private RateFeedbackDialog feedbackDialog;
    private ClickGuard clickThrottle;

    /**
     * Set just before a button or the five-star path dismisses the dialog, so the dismiss override
     * can tell those closes from any other.
     */
    private boolean actionTaken;
    /**
     * -1 until setEntrance is called; each report method maps it to its own code, and values
     * without a mapping report -1.
     */
    private int    entrance        = -1;
    /**
     * 0 means no star has been tapped yet; reported as the score by reportScoreEvent.
     */
    private int    selectedStars   = 0;
    /**
     * When true, shouldShow returns true without checking any condition or preference.
     */
    private boolean autoShow = false;

    public RateCheersDialog(Activity activity, boolean autoShow) {
        super(activity);
        this.autoShow = autoShow;
        initViews();
    }

    public RateCheersDialog(Activity activity) {
        this(activity, false);

    }

    private void initViews() {
        Context context = SecurityApplication.getAppContext();
        // Inflated with the application context, not the activity.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_gosecurity_cheers, null);
        titleView = ViewFinder.find(rootView, R.id.googleplay_cheers_rate_title);
        tipView = ViewFinder.find(rootView, R.id.googleplay_cheers_rate_tipword1);
        noButton = ViewFinder.find(rootView, R.id.googleplay_cheers_rate_no_btn);
        yesButton = ViewFinder.find(rootView, R.id.googleplay_cheers_rate_yes_btn);

        star1 = ViewFinder.find(rootView, R.id.iv_star1);
        star1.setOnClickListener(this);
        star2 = ViewFinder.find(rootView, R.id.iv_star2);
        star2.setOnClickListener(this);
        star3 = ViewFinder.find(rootView, R.id.iv_star3);
        star3.setOnClickListener(this);
        star4 = ViewFinder.find(rootView, R.id.iv_star4);
        star4.setOnClickListener(this);
        star5 = ViewFinder.find(rootView, R.id.iv_star5);
        star5.setOnClickListener(this);

        fingerView = ViewFinder.find(rootView, R.id.iv_finger);
        clickThrottle = new ClickGuard();
        setContentView(rootView);
        bindClickListeners();
    }

    /**
     * Reports outcome 3 when the dialog closes without actionTaken set; the button handlers set
     * the flag first and report their own outcome.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(!actionTaken){
            reportScoreEvent(3);
        }
    }

    private void bindClickListeners() {
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v)) {
                    return;
                }
                actionTaken = true;
                dismiss();
                // Marks the prompt as declined; shouldShow then refuses entrances other than 2
                // until the first start is at least two days old.
                AppComponents.getInstance().getPreferenceStore().putBoolean("key_rate_ispop", true);
                reportClickEvent("left");

                reportScoreEvent(2);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v)) {
                    return;
                }
                actionTaken = true;
                dismiss();
                showUpgradeDialog();
                reportClickEvent("right");
            }
        });
        // Yes starts disabled. A star below five gives it a new listener, and
        // View.setOnClickListener makes the view clickable again. Five stars set no listener, so
        // Yes stays disabled while the delayed step moves on.
        yesButton.setClickable(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Opened after a rating below five; reports outcome 1 with the chosen star count.
     */
    private void showFeedbackDialog() {
        feedbackDialog = new RateFeedbackDialog(activity, entrance);

        feedbackDialog.show();
        reportScoreEvent(1);
    }

    /**
     * Reports outcome 3 for the upgrade path.
     */
    private void showUpgradeDialog() {
        upgradeDialog = new UpgradeDialog(activity, entrance);
        upgradeDialog.show();
        reportScoreEvent(3);
    }

    /**
     * Forwards only to child dialogs that have been created.
     */
    public void dismissSubDialogs() {
        if (upgradeDialog != null)
            upgradeDialog.hideUpgradeDialog();
        if (feedbackDialog != null)
            feedbackDialog.updateTexts();
    }

    public void show() {
        // Returns without side effects of its own when refused, though shouldShow may already have
        // written key_rate_upgradepop.
        if (!shouldShow())
            return;

        super.show();
        PreferenceStore prefs = AppComponents.getInstance().getPreferenceStore();
        // The stored count feeds shouldShow's limit: after the second appearance it holds 2, and
        // later calls without autoShow are refused.
        int showTimes = prefs.getInt("key_rate_appeartimes", 0);
        prefs.putInt("key_rate_appeartimes", showTimes + 1);
        prefs.putLong("key_latest_appear_sys_time", System.currentTimeMillis());
        reportShowEvent();
        scheduleFingerHint();
    }

    /**
     * The hint waits 1500 ms and is dropped if the dialog has closed in the meantime.
     */
    private void scheduleFingerHint() {
        SecurityApplication.postToMainDelayed(new Runnable() {

            public void run() {
                if (isShowing()) {
                    fingerView.setVisibility(View.VISIBLE);
                    playFingerHint(true);
                }
            }
        }, 1500);
    }

    /**
     * Plays AnimationFactory's scale-in, then a fade-out that starts 400 ms later and stays
     * transparent; with repeat true, a second play without repeat follows 4 s later, so the hint
     * runs at most twice per show.
     */
    private void playFingerHint(final boolean repeat) {
        Animation anim = AnimationFactory.createScaleIn(3.0f, 1.0f, 600);
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Animation fadeOut = AnimationFactory.createFadeOut(1.0f, 0.0f, 600);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        if (repeat) {
                            SecurityApplication.postToMainDelayed(new Runnable() {

                                public void run() {
                                    if (isShowing())
                                        playFingerHint(false);
                                }
                            }, 4000);
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                });
                fadeOut.setStartOffset(400);
                fadeOut.setFillAfter(true);
                fingerView.startAnimation(fadeOut);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        fingerView.startAnimation(anim);
    }

    /**
     * The gates run in order: autoShow, ConditionChecker, at most two appearances, then rules for
     * each entrance. Entrance 2 may show only once, recorded by setting key_rate_upgradepop here,
     * and never after a successful rating.
     */
    private boolean shouldShow() {
        if(autoShow)
            return true;
        else if (!ConditionChecker.check())
            return false;
        PreferenceStore prefs = AppComponents.getInstance().getPreferenceStore();
        int showTimes = prefs.getInt("key_rate_appeartimes", 0);
        if (showTimes >= 2)
            return false;
        boolean rateSuccess = prefs.getBoolean("key_rate_success", false);
        if (entrance == 2) {

            if (prefs.getBoolean("key_rate_upgradepop", false) || rateSuccess)
                return false;
            prefs.putBoolean("key_rate_upgradepop", true);
        } else {

            // Reads as (declined and first start less than two days ago) or rated successfully; a
            // user who declined but first started the app three days ago still gets through.
            if (prefs.getBoolean("key_rate_ispop", false) && !isFirstStartOverTwoDays() || rateSuccess)
                return false;
            // A missing key_rate_last defaults to now, giving 0 days; a daysBetween failure also
            // leaves 0.
            long lastRateTime = prefs.getLong("key_rate_last", System.currentTimeMillis());
            int daysLastRate = 0;
            try {
                daysLastRate = TimeUtils.daysBetween(lastRateTime, System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With key_rate_stimeexit set, the dialog waits until at least two days have passed
            // since key_rate_last, then clears the flag and shows.
            boolean rateExit = prefs.getBoolean("key_rate_stimeexit", false);
            if (rateExit) {
                if (daysLastRate >= 2) {
                    prefs.putBoolean("key_rate_stimeexit", false);
                } else {

                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps entrance 0, 1, 2 and 3 to codes 2, 1, 3 and 4, and anything else to -1.
     */
    private void reportShowEvent() {
        Statistics101Bean bean = new Statistics101Bean("f000_score_guide");
        int entranceIntId = -1;
        switch (entrance) {
            case 0:
                entranceIntId = 2;
                break;

            case 1:
                entranceIntId = 1;
                break;

            case 2:
                entranceIntId = 3;
                break;

            case 3:
                entranceIntId = 4;
                break;
        }
        Logger.log("RateCheersDialog", (new StringBuilder()).append("entrance: ").append(entranceIntId).toString());
        bean.entrance = String.valueOf(entranceIntId);
        StatsReporter.reportBean(bean);
    }

    /**
     * Click codes differ from the show codes: entrance 0, 1 and 2 give 4, 1 and 7, and anything
     * else, including 3, gives -1. "left" reports as No and any other extra as Yes.
     */
    private void reportClickEvent(String extra) {
        int entranceIntId = -1;
        switch (entrance) {
            case 0:
                entranceIntId = 4;
                break;

            case 1:
                entranceIntId = 1;
                break;

            case 2:
                entranceIntId = 7;
                break;
        }
        Logger.log("RateCheersDialog", (new StringBuilder()).append("entrance: ").append(entranceIntId).toString());
        String tag;
        if (extra.equals("left"))
            tag = "c000_score_no";
        else
            tag = "c000_score_yes";
        Statistics101Bean bean = new Statistics101Bean(tag);
        bean.entrance = String.valueOf(entranceIntId);
        StatsReporter.reportBean(bean);
    }

    /**
     * Calls dismissSubDialogs on the upgrade dialog if one was created.
     */
    public void hideUpgradeDialog() {
        if (upgradeDialog != null)
            upgradeDialog.dismissSubDialogs();
    }

    /**
     * A back press writes the same declined flag that the No button writes.
     */
    public void onBackPressed() {
        super.onBackPressed();
        AppComponents.getInstance().getPreferenceStore().putBoolean("key_rate_ispop", true);
    }

    public void setEntrance(int entrance) {
        this.entrance = entrance;
    }

    /**
     * A missing first-start time defaults to now, so the result is false; a daysBetween failure
     * also gives false.
     */
    private boolean isFirstStartOverTwoDays() {
        long firstStartTime = AppComponents.getInstance().getPreferenceStore().getLong("key_first_start_app_time", System.currentTimeMillis());
        int daysFirstStart = 0;
        try {
            daysFirstStart = TimeUtils.daysBetween(firstStartTime, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return daysFirstStart >= 2;
    }

    @Override
    public void onClick(View v) {
        // Maps each star view id to its 1-based position.
        switch (v.getId()) {
            case R.id.iv_star1:
                updateStars(1);
                break;
            case R.id.iv_star2:
                updateStars(2);
                break;
            case R.id.iv_star3:
                updateStars(3);
                break;
            case R.id.iv_star4:
                updateStars(4);
                break;
            case R.id.iv_star5:
                updateStars(5);
                break;
        }
    }

    /**
     * Example with 3 stars: positions 0 to 2 get the unhappy image and 3 to 4 the empty one. Below
     * five, the stars stay clickable, so the choice can change and each tap replaces the Yes
     * listener.
     */
    private void updateStars(int starCount) {
        selectedStars = starCount;
        ImageView[] stars = new ImageView[]{
                star1, star2, star3, star4, star5
        };
        if (starCount < 5) {
            for (int i = 0; i < 5; ++i) {
                if (i < starCount) {
                    stars[i].setImageResource(R.drawable.rate_unhappy_star);
                } else {
                    stars[i].setImageResource(R.drawable.rate_empty_star);
                }

            }

            yesButton.setAlpha(1.0f);
            yesButton.setText(R.string.googleplay_dialog_feedback_title);
            yesButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (clickThrottle.isFastClick(v))
                        return;
                    actionTaken = true;
                    dismiss();
                    showFeedbackDialog();
                }
            });
        } else {
            // Five stars lock the stars and No, then move on to the upgrade dialog after 800 ms
            // without a tap on Yes, unless the dialog was closed meanwhile.
            for (int i = 0; i < 5; i++) {
                stars[i].setImageResource(R.drawable.rate_real_star);
                stars[i].setClickable(false);
            }
            noButton.setClickable(false);
            yesButton.setAlpha(1.0f);
            yesButton.setText(R.string.rate_cheers_dialog_btn_score);
            SecurityApplication.postToMainDelayed(new Runnable() {

                public void run() {
                    if (!isShowing())
                        return;
                    actionTaken = true;
                    dismiss();
                    showUpgradeDialog();
                }
            }, 800);

        }
    }

    /**
     * outcome is 1 when feedback is chosen, 2 when No is tapped, and 3 when the upgrade is shown or
     * the dialog closes without action.
     */
    private void reportScoreEvent(int outcome) {
        // statisticsObject carries selectedStars, 0 if no star was tapped; the entrance codes
        // match reportShowEvent.
        Statistics101Bean bean = new Statistics101Bean("c000_score_new_star");
        int entranceIntId = -1;
        switch (entrance) {
            case 0:
                entranceIntId = 2;
                break;

            case 1:
                entranceIntId = 1;
                break;

            case 2:
                entranceIntId = 3;
                break;

            case 3:
                entranceIntId = 4;
                break;
        }
        bean.entrance = String.valueOf(entranceIntId);
        bean.statisticsObject = String.valueOf(selectedStars);
        bean.tab = String.valueOf(outcome);
        StatsReporter.reportBean(bean);
    }
}
