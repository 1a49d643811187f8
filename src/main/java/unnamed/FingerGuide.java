/*
 * Shows a full-screen guide overlay in which a finger swipes upward. It starts once
 * AdLinkOpener.isGooglePlayAvailable returns true, or once the com.android.vending package
 * changes. startGuide runs watchTimer, which polls every 200 ms for up to 20 s and starts
 * guideTimer on the first positive check; a PackageChangedEvent for that package also starts
 * guideTimer. guideTimer shows the overlay after 2 s and, from 5 s on, records the guide as
 * finished through GuideHelper when the check passes. It unregisters the event listener when its
 * 10 s run ends. The flags overlayShown, guideFinished and guideStarted are shared by the timers,
 * the listener and the back-key handler, so the timer shows the overlay and finishes the guide at
 * most once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;

/**
 * Finger guide overlay shown once Google Play is available.
 */
public class FingerGuide implements View.OnKeyListener {

    private Context context;

    private GuideOverlay guideOverlay;

    private boolean overlayShown;
    private boolean guideFinished;
    private boolean guideStarted;

    /**
     * Java runs the field initializers for guideTimer, watchTimer and marketListener before this
     * body, so marketListener is already non-null when it is registered below.
     */
    public FingerGuide(Context context) {
        this.context = context;
        // ScreenMetrics must be initialised before GuideOverlay is built, because initViews reads
        // ScreenMetrics.height for the finger margin.
        ScreenMetrics.init(SecurityApplication.getAppContext());
        // Building the overlay inflates its views and fetches the WindowManager; nothing is added
        // to the window until showMark.
        guideOverlay = new GuideOverlay();
        // marketListener stays registered until guideTimer finishes; it is unregistered nowhere
        // else.
        SecurityApplication.getEventBus().register(marketListener);
    }

    /*
     * Shows the guide overlay
     */
    private void showGuideOverlay() {
        guideOverlay.showMark();
        // Keeps guideTimer from calling this again on later ticks.
        overlayShown = true;
    }

    /**
     * updateConfig true persists completion through GuideHelper.markFinished; false, used by the
     * back key, only sets the in-memory flag that stops guideTimer's 5 s check.
     */
    private void finishGuide(boolean updateConfig) {
        if (updateConfig) {
            GuideHelper.markFinished();
        }
        guideFinished = true;
    }


    // Start to guide user.
    public void startGuide() {
        // Only watchTimer starts here; guideTimer is started later by watchTimer or by
        // marketListener.
        watchTimer.start();
    }

    /**
     * Owns the overlay view and its WindowManager entry; shown tracks whether markView is
     * currently added, so addView and removeView run once per showing.
     */
    class GuideOverlay {
        private ImageView fingerView;
        private View markView;

        private boolean shown;
        private WindowManager.LayoutParams layoutParams;
        private WindowManager windowManager;
        private LayoutInflater inflater;

        public GuideOverlay() {
            inflater = LayoutInflater.from(context);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            initLayoutParams();
            initViews();
        }

        private void initLayoutParams() {
            // TYPE_PHONE places the view in a window above other apps, which needs the permission
            // to draw over other apps, and FLAG_NOT_TOUCHABLE lets touches pass through to the
            // windows below.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.RGBA_8888);
        }


        private void initViews() {
            // Inflated with a null parent because it becomes the root of its own window; the key
            // listener routes key presses to onKey.
            markView = inflater.inflate(R.layout.gp_mark_guide_layout, null);
            markView.setOnKeyListener(FingerGuide.this);
            fingerView = (ImageView) markView.findViewById(R.id.finger);
            RelativeLayout.LayoutParams fingerLayoutParams = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
            // Places the finger a quarter of the screen height above the bottom; a 1920 px tall
            // screen gives a 480 px margin.
            fingerLayoutParams.bottomMargin = ScreenMetrics.height / 4;
            fingerView.setLayoutParams(fingerLayoutParams);
        }


        /**
         * Adding the view starts the chain of background fade-in, two finger swipes, background
         * fade-out and finally hideMark.
         */
        private void showMark() {
            if (!shown) {
                windowManager.addView(markView, layoutParams);
                animateBackground(true);
                shown = true;
            }
        }


        private void hideMark() {
            if (shown) {
                // Removal is posted to markView's message queue, while shown is cleared at once so
                // a later showMark adds the view again.
                markView.post(new Runnable() {

                    public void run() {
                        windowManager.removeView(markView);
                    }
                });
                shown = false;
            }
        }


        /**
         * Moves the finger up by 40% of the screen height while fading it out over 600 ms; 1920 px
         * gives 768 px. playOnce false schedules one more swipe 500 ms later, and that swipe
         * (playOnce true) starts the fade-out, so the finger swipes twice per showing.
         */
        private void animateFinger(final boolean playOnce) {
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -0.4F * ScreenMetrics.height);
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
            AnimationSet animationSet = new AnimationSet(context, null);
            animationSet.setDuration(600L);
            animationSet.addAnimation(alphaAnim);
            animationSet.addAnimation(animation);
            // Fill-after keeps the finger at its moved, faded end state instead of snapping back
            // between and after swipes.
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (playOnce) {
                        animateBackground(false);
                    } else {
                        SecurityApplication.postToMainDelayed(new Runnable() {
                            public void run() {
                                animateFinger(true);
                            }
                        }, 500L);
                    }
                }
            });
            fingerView.startAnimation(animationSet);
        }


        /**
         * Animates the background alpha between 0 and 136 over 300 ms; the fade-in hands off to
         * the finger swipes and the fade-out to hideMark.
         */
        private void animateBackground(final boolean fadeIn) {
            ValueAnimator animator;
            if (fadeIn) {
                animator = ValueAnimator.ofInt(new int[]{
                        0, 136
                });
            } else {
                animator = ValueAnimator.ofInt(new int[]{
                        136, 0
                });
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    // Shifting the value into the top byte gives an ARGB colour with zero RGB,
                    // which is translucent black; 136 becomes 0x88000000.
                    int alpha = ((Integer) animation.getAnimatedValue()).intValue() << 24;
                    markView.setBackgroundColor(alpha);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {


                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (fadeIn) {
                        animateFinger(false);
                    } else {
                        hideMark();
                    }
                }
            });
            animator.setDuration(300L);
            animator.start();
        }
    }


    /**
     * Runs 10 s with 200 ms ticks; elapsed time comes from millisUntilFinished, e.g. 7800 ms left
     * means 2200 ms passed, past the 2 s mark for showing the overlay.
     */
    private CountDownTimer guideTimer = new CountDownTimer(10000L, 200L) {

        public void onTick(long millisUntilFinished) {
            long millisPassed = 10000L - millisUntilFinished;
            if (!overlayShown && millisPassed >= 2000L) {
                showGuideOverlay();
            }
            // The finish is recorded only when the availability check passes on that tick;
            // otherwise each later tick retries until the timer ends.
            if (!guideFinished && millisPassed >= 5000L) {
                if (AdLinkOpener.isGooglePlayAvailable(context)) {
                    finishGuide(true);
                }
            }
        }

        // Ends the listener registration made in the constructor.
        public void onFinish() {
            if (SecurityApplication.getEventBus().isRegistered(marketListener)) {
                SecurityApplication.getEventBus().unregister(marketListener);
            }
        }
    };


    //Check if google play is available
    private CountDownTimer watchTimer = new CountDownTimer(20000L, 200L) {

        // Polls every 200 ms for up to 20 s; cancel() stops further ticks after the first positive
        // check, and if no check passes the empty onFinish means the guide never starts from this
        // timer.
        public void onTick(long millisUntilFinished) {
            if (AdLinkOpener.isGooglePlayAvailable(context)) {

                //start the guide timer once
                if (!guideStarted) {
                    guideTimer.start();
                    guideStarted = true;
                }
                cancel();
            }
        }

        public void onFinish() {
        }
    };
    private EventSubscriber<PackageChangedEvent> marketListener = new EventSubscriber<PackageChangedEvent>() {
        // Ignores events with an empty package name; only a change to com.android.vending starts
        // guideTimer, regardless of watchTimer.
        public void onEventMainThread(PackageChangedEvent event) {
            String pkgName = event.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            if ("com.android.vending".equals(pkgName)) {
                // Starts guideTimer without checking guideStarted. Setting the flag stops
                // watchTimer from starting it again.
                guideTimer.start();
                guideStarted = true;
            }
        }
    };

    // Handle back key when guide is on
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marking the overlay shown stops guideTimer from showing it later.
            if (!overlayShown)
                overlayShown = true;
            // finishGuide(false) marks the guide done for this instance without persisting it
            // through GuideHelper.
            if (!guideFinished)
                finishGuide(false);
        }

        // Returning true consumes every key delivered to the overlay, not only back.
        return true;
    }

}
