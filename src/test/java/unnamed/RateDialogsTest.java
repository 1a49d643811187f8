/*
 * Drives the rating dialogs in a MenuFeedbackActivity under Robolectric by clicking their views
 * and advancing the main looper. It then checks the drawable each star was made from, which dialog
 * is latest and showing, which activity was started, and the flags the dialogs leave in the
 * preference store. The store is the AppComponents instance that the dialogs write to, as the
 * asserts on it show. In showLimits the appear count builds up over successive shows, so the order
 * of its calls matters.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.function.menu.activity.MenuFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogsTest {
    /**
     * Milliseconds in one day, 24 × 3600 × 1000 = 86,400,000, used to move the first-start time
     * into the past.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private MenuFeedbackActivity activity;
    /**
     * Read through AppComponents rather than created here, so it sees the values the dialogs
     * store.
     */
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MenuFeedbackActivity.class);
        prefs = AppComponents.getInstance().getPreferenceStore();
    }

    /**
     * Compares resource ids instead of Drawable objects, through the id the shadow recorded when
     * the star's image was set.
     */
    private static int star(RateCheersDialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The click's effects may be posted to the main looper, so running queued tasks first lets
        // the asserts see them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts a package named com.android.vending into the shadow package manager; showLimits expects
     * no show until this has run.
     */
    private void installPlay() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * show() may refuse to display the dialog, so the result is whether it is showing afterwards,
     * not whether show() was called.
     */
    private boolean shows(RateCheersDialog dialog) {
        dialog.show();
        return dialog.isShowing();
    }

    @Test
    public void fewerThanFiveStarsMakeYesOpenFeedbackWhoseYesOpensFeedbackScreen() {
        // The true argument is the autoShow mode that showLimits shows passing every limit, so
        // this test needs no Play package.
        RateCheersDialog cheers = new RateCheersDialog(activity, true);
        cheers.show();
        int[] stars = {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
        for (int id : stars) assertEquals(R.drawable.rate_empty_star, star(cheers, id));

        // Three stars counts as fewer than five: star 3 turns unhappy, star 4 stays empty, and the
        // yes button takes the feedback title.
        click(cheers, R.id.iv_star3);
        assertEquals(R.drawable.rate_unhappy_star, star(cheers, R.id.iv_star3));
        assertEquals(R.drawable.rate_empty_star, star(cheers, R.id.iv_star4));
        TextView yes = (TextView) cheers.findViewById(R.id.googleplay_cheers_rate_yes_btn);
        assertEquals(activity.getString(R.string.googleplay_dialog_feedback_title), yes.getText().toString());

        click(cheers, R.id.googleplay_cheers_rate_yes_btn);
        assertFalse(cheers.isShowing());
        // The test holds no reference to the feedback dialog, so it is fetched as the latest
        // dialog Robolectric saw.
        android.app.Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof RateFeedbackDialog && feedback.isShowing());

        click(feedback, R.id.googleplay_feedback_rate_yes_btn);
        assertEquals(MenuFeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going on to feedback is not a refusal, so the refusal flag stays unset.
        assertFalse(prefs.getBoolean("key_rate_ispop", false));
    }

    @Test
    public void fiveStarsOpenUpgradeDialogAfter800msUnlessClosedMeanwhile() {
        RateCheersDialog cheers = new RateCheersDialog(activity, true);
        cheers.show();
        click(cheers, R.id.iv_star5);
        assertEquals(R.drawable.rate_real_star, star(cheers, R.id.iv_star1));
        // The switch to the upgrade dialog is delayed, so the looper clock is moved on by the full
        // 800 ms before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(cheers.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        RateCheersDialog backed = new RateCheersDialog(activity, true);
        backed.show();
        click(backed, R.id.iv_star5);
        // Back is pressed inside the 800 ms window. Afterwards the latest dialog is still this
        // one, so no upgrade dialog was made, and the refusal flag is set.
        backed.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertSame(backed, ShadowDialog.getLatestDialog());
        assertTrue(prefs.getBoolean("key_rate_ispop", false));
    }

    @Test
    public void noInEitherDialogStoresTheRefusal() {
        RateCheersDialog cheers = new RateCheersDialog(activity, true);
        cheers.show();
        click(cheers, R.id.googleplay_cheers_rate_no_btn);
        assertFalse(cheers.isShowing());
        assertTrue(prefs.getBoolean("key_rate_ispop", false));

        // Clearing the flag proves that the feedback dialog's own no button sets it again.
        prefs.remove("key_rate_ispop");
        RateFeedbackDialog feedback = new RateFeedbackDialog(activity, 0);
        feedback.show();
        click(feedback, R.id.googleplay_feedback_rate_no_btn);
        assertTrue(prefs.getBoolean("key_rate_ispop", false));
    }

    @Test
    public void showLimits() {
        assertFalse("needs Google Play", shows(new RateCheersDialog(activity)));
        installPlay();
        // With Play present the first two plain shows succeed and the third is refused, because
        // the count under key_rate_appeartimes keeps growing.
        assertTrue(shows(new RateCheersDialog(activity)));
        assertTrue(shows(new RateCheersDialog(activity)));
        assertFalse("at most twice", shows(new RateCheersDialog(activity)));
        assertTrue("autoShow skips the limits", shows(new RateCheersDialog(activity, true)));

        // The count is reset so that only the refusal flag and the first-start time decide the
        // next two shows.
        prefs.putInt("key_rate_appeartimes", 0);
        prefs.putBoolean("key_rate_ispop", true);
        prefs.putLong("key_first_start_app_time", System.currentTimeMillis());
        assertFalse("a no, first start recent", shows(new RateCheersDialog(activity)));
        prefs.putLong("key_first_start_app_time", System.currentTimeMillis() - 3 * DAY);
        // The first start is moved back three days (3 × 86,400,000 ms), past the wait the message
        // names, so the dialog may show again despite the earlier no.
        assertTrue("a no, two days after first start", shows(new RateCheersDialog(activity)));

        prefs.putInt("key_rate_appeartimes", 0);
        prefs.putBoolean("key_rate_success", true);
        // With the count back at 0, a stored rating alone blocks the dialog.
        assertFalse("after a rating", shows(new RateCheersDialog(activity)));
    }
}
