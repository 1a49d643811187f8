/*
 * Robolectric tests that drive the app-lock setup screen, AppLockPreActivity, from the app list
 * through the password step to locking. setUp installs three launchable packages in the shadow
 * package manager and sets two ExperimentFlags fields before any activity is built. Each setup
 * test opens the activity, waits until its background load hides the progress view, and then reads
 * rows through the list adapter, whose position 0 is a header. The password step is answered by
 * replaying the result the password screen returns. What follows then depends on the usage-stats
 * AppOps mode set beforehand. The last tests cover LockerManager's group copies and
 * InitializationPasswordActivity, both as the setup screen and as the lock screen.
 */
package com.dravabex.security.function.applock.activity;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.common.ui.RightTileWithTwoBtn;
import com.dravabex.security.function.applock.model.bean.LockerGroup;
import com.dravabex.security.function.applock.model.bean.LockerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import unnamed.AppLockPasswordManager;
import unnamed.ExperimentFlags;
import unnamed.LockScreenLauncher;
import unnamed.LockerCallback;
import unnamed.LockerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {
    /**
     * Robolectric application for this test; its shadow collects activities started from any
     * context, which is what lastStarted reads.
     */
    private Application app;

    @Before
    public void setUp() {
        // Robolectric resets the application between tests, so the packages and flags are applied
        // again before each test.
        app = RuntimeEnvironment.getApplication();
        install("com.whatsapp", "WhatsApp");
        install("com.example.notes", "Notes");
        install("com.android.gallery3d", "Gallery");
        ExperimentFlags.useUsageStats = false;
        ExperimentFlags.useLegacyUsageCheck = true;
    }

    /**
     * Registers a package whose label is the given string, plus a Main activity with a
     * MAIN/LAUNCHER filter. The titles asserted below are these labels, and the filter makes the
     * package answer a launcher-intent query.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /**
     * Sets an explicit AppOps mode for this app's uid and package. Granted maps to MODE_ALLOWED
     * and refused maps to MODE_IGNORED.
     */
    private void setUsageAccess(boolean granted) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** The activity started last; the queue (shared by all contexts, newest first) is emptied. */
    private Intent lastStarted() {
        Intent last = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return last;
    }

    /**
     * Polls at most 300 times, sleeping 10 ms and idling the main looper on each pass, so results
     * posted from background work get delivered. The final assert turns a timeout into a "timed
     * out" failure instead of a silent pass.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    private AppLockPreActivity openSetup() throws Exception {
        // setup() runs create, start and resume, but the app list loads asynchronously, so the
        // rows are only there after the wait below.
        final AppLockPreActivity activity = Robolectric.buildActivity(AppLockPreActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.applock_pre_progress).getVisibility() == View.GONE);
        return activity;
    }

    private static ListAdapter adapter(AppLockPreActivity activity) {
        return ((ListView) activity.findViewById(R.id.applock_pre_listview)).getAdapter();
    }

    /** Rows without the list header. */
    private static LockerItem item(AppLockPreActivity activity, int row) {
        return (LockerItem) adapter(activity).getItem(row + 1);
    }

    private static View rowView(AppLockPreActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.applock_pre_listview);
        // Builds a fresh row with a null convertView, so it reflects the item's state at call
        // time. Clicks on it reach whatever listeners the adapter attached while building it.
        return list.getAdapter().getView(row + 1, null, list);
    }

    private static int rowOf(AppLockPreActivity activity, String title) {
        // Stops at count - 1 because the header takes one adapter position. A missing title fails
        // with an AssertionError that names it.
        for (int row = 0; row < adapter(activity).getCount() - 1; row++) {
            if (item(activity, row).getTitle().equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title);
    }

    private AppLockPreActivity setPassword(AppLockPreActivity activity) {
        activity.findViewById(R.id.lock_btn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK,
                new Intent().putExtra("intent_extra_has_password", true));
        return activity;
    }

    @Test
    public void setupListsLaunchableAppsWithRecommendedOnesSelected() throws Exception {
        final AppLockPreActivity activity = openSetup();
        // Four adapter entries are the header plus the three installed apps.
        assertEquals(4, adapter(activity).getCount());
        // selected (recommended) first, each group by title
        assertEquals("Gallery", item(activity, 0).getTitle());
        assertEquals("WhatsApp", item(activity, 1).getTitle());
        assertEquals("Notes", item(activity, 2).getTitle());
        assertTrue(item(activity, 0).selected && item(activity, 1).selected);
        assertFalse(item(activity, 2).selected);
        TextView header = (TextView) activity.findViewById(R.id.applock_pre_header_text1);
        // The header text is expected to carry the number of selected apps, which is two here.
        assertTrue(header.getText().toString(), header.getText().toString().contains("2"));
        // The summary on row 1 appears only after more asynchronous work, hence the wait. The
        // unselected row 2 keeps its summary hidden.
        waitFor(() -> rowView(activity, 1).findViewById(R.id.activity_applock_item_appname_summary).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rowView(activity, 2).findViewById(R.id.activity_applock_item_appname_summary).getVisibility());

        View lockButton = activity.findViewById(R.id.lock_btn);
        assertTrue(lockButton.isEnabled());
        lockButton.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InitializationPasswordActivity.class.getName(), started.intent.getComponent().getClassName());
        // With usage access at its default, the lock button first asks for a password with request
        // code 0.
        assertEquals(0, started.requestCode);
    }

    @Test
    public void rowTapTogglesSelectionAndLockButtonNeedsOne() throws Exception {
        AppLockPreActivity activity = openSetup();
        View lockButton = activity.findViewById(R.id.lock_btn);
        // Both ways of toggling are used: a tap on the whole row and a tap on its select box.
        // After both recommended rows are cleared nothing is selected, and the lock button
        // disables.
        rowView(activity, 0).performClick();
        rowView(activity, 1).findViewById(R.id.activity_applock_item_selectbox).performClick();
        assertFalse(item(activity, 0).selected || item(activity, 1).selected);
        assertFalse(lockButton.isEnabled());
        // Selecting the third row alone is enough to enable the button again.
        rowView(activity, 2).performClick();
        assertTrue(item(activity, 2).selected);
        assertTrue(lockButton.isEnabled());
    }

    @Test
    public void searchFiltersByTitleHighlightsAndBackRestores() throws Exception {
        AppLockPreActivity activity = openSetup();
        ViewGroup title = (ViewGroup) activity.findViewById(R.id.applock_pre_title);
        // Reaches the search button by layout position: the second child of the title, then its
        // first child. Reordering the title layout breaks this lookup.
        RightTileWithTwoBtn buttons = (RightTileWithTwoBtn) ((ViewGroup) title.getChildAt(1)).getChildAt(0);
        buttons.getRightImageView().performClick();
        ViewGroup searchBar = (ViewGroup) activity.findViewById(R.id.applock_pre_search);
        assertEquals(View.VISIBLE, searchBar.getVisibility());

        ((EditText) searchBar.getChildAt(1)).setText("  OTE ");
        assertEquals(2, adapter(activity).getCount());
        TextView name = (TextView) rowView(activity, 0).findViewById(R.id.activity_applock_item_appname);
        Spanned text = (Spanned) name.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals("Notes", text.toString());
        assertEquals(0xFF8CC152, spans[0].getForegroundColor());
        assertEquals(1, text.getSpanStart(spans[0]));

        // Back first closes the open search and restores all rows, instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(4, adapter(activity).getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordSetWithUsageAccessLocksSelectedAppsAndOpensAppLock() throws Exception {
        setUsageAccess(true);
        AppLockPreActivity activity = setPassword(openSetup());
        // Only the two preselected packages are locked, and the setup screen hands over to
        // AppLockActivity and finishes.
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.android.gallery3d")),
                LockerManager.getInstance().getLockedPackages());
        assertEquals(AppLockActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUsageAccessLastStepGuidesAndPollsUntilGranted() throws Exception {
        setUsageAccess(false);
        // Without usage access the screen stays open on a last step. It shows the usage guide and
        // hides the list as INVISIBLE, and nothing is locked yet.
        AppLockPreActivity activity = setPassword(openSetup());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.applock_pre_last_step_usage_guide_title_tv).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.applock_pre_listview).getVisibility());
        assertTrue(LockerManager.getInstance().getLockedPackages().isEmpty());

        // In this state the same lock button opens the system usage-access settings.
        activity.findViewById(R.id.lock_btn).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, lastStarted().getAction());
        // 1.5 s of simulated time with access still refused: whatever polling runs keeps the
        // activity open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(activity.isFinishing());

        setUsageAccess(true);
        // Once access is granted, 600 ms of looper time is enough for the screen to notice, lock
        // both selected apps and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
        assertEquals(2, LockerManager.getInstance().getLockedPackages().size());
        assertEquals(AppLockActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void lastStepExitDialogCancelStaysConfirmFinishes() throws Exception {
        setUsageAccess(false);
        AppLockPreActivity activity = setPassword(openSetup());
        // Back on the last step opens an exit dialog instead of finishing. Cancel only hides it.
        activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tip_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second back press shows the same dialog instance again, and confirm then finishes
        // the activity.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tip_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockerGroupHandsOutCopies() throws Exception {
        final LockerGroup[] loaded = new LockerGroup[1];
        // The group arrives through a callback, possibly after a thread hop, so the test waits on
        // the captured value.
        LockerManager.getInstance().loadLockerGroup(new LockerCallback() {
            @Override
            public void onGroupLoaded(LockerGroup group) {
                loaded[0] = group;
            }
        });
        waitFor(() -> loaded[0] != null);
        // Clearing the returned list and still finding three items shows that getItems hands out a
        // new copy on each call. Three is the number of installed apps.
        loaded[0].getItems().clear();
        assertEquals(3, loaded[0].getItems().size());
    }

    @Test
    public void passwordScreenRefusesEmptyThenReturnsItAndLockScreenAsksForIt() throws Exception {
        // Built without extras, the activity acts as the setup screen. An empty password is
        // refused with a field error and nothing is stored.
        InitializationPasswordActivity setup = Robolectric.buildActivity(InitializationPasswordActivity.class).setup().get();
        EditText field = (EditText) setup.findViewById(R.id.applock_password_edit);
        setup.findViewById(R.id.applock_password_ok).performClick();
        assertFalse(setup.isFinishing());
        assertNotNull(field.getError());
        assertFalse(AppLockPasswordManager.getInstance().isPasswordSet());

        // A non-empty password finishes the screen with RESULT_OK and the has-password extra.
        field.setText("1234");
        setup.findViewById(R.id.applock_password_ok).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(shadowOf(setup).getResultIntent().getBooleanExtra("intent_extra_has_password", false));

        // Asking for the lock screen of this app's own package starts an intent. Building the
        // password activity from that intent turns it into a verifier.
        LockScreenLauncher.getInstance().showLockScreen(app.getPackageName());
        Intent lockIntent = lastStarted();
        InitializationPasswordActivity lock = Robolectric.buildActivity(InitializationPasswordActivity.class, lockIntent).setup().get();
        EditText lockField = (EditText) lock.findViewById(R.id.applock_password_edit);
        lockField.setText("4321");
        lock.findViewById(R.id.applock_password_ok).performClick();
        assertFalse(lock.isFinishing());
        assertEquals(null, lastStarted());
        // The stored password finishes the lock screen and opens AppLockActivity.
        lockField.setText("1234");
        lock.findViewById(R.id.applock_password_ok).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(AppLockActivity.class.getName(), lastStarted().getComponent().getClassName());
    }
}
