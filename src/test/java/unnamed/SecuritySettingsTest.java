/*
 * Checks the rows of the security settings screen by rebuilding each child view from the list's
 * adapter and clicking its switch or the row itself. After each click the test reads the nine
 * flags of the AlarmSettings singleton, the switch drawable, the started activity or dialog, and
 * the "StatisticsManager" log lines written by the statistics stub. Each tap first moves the main
 * looper on by a second, so the work left by earlier clicks runs before the next click. JUnit
 * makes a new instance for each test, so every test gets a fresh activity and list.
 */
package unnamed;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravabex.security.AboutActivity;
import com.dravabex.security.R;
import com.dravabex.security.function.menu.activity.MenuFeedbackActivity;
import com.dravabex.security.function.menu.activity.SecurityMenuSettingActivity;
import com.dravabex.security.language.activity.LanguageSettingActivity;
import com.dravabex.security.scan.result.IgnoreListActivity;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {
    private final SecurityMenuSettingActivity activity = Robolectric.setupActivity(SecurityMenuSettingActivity.class);
    private final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.security_setting_list);
    /**
     * Shared with the activity through AppComponents, so flips made on screen show up here.
     */
    private final AlarmSettings s = AppComponents.getInstance().getAlarmSettings();

    /**
     * Registered on AppEventBus and records the state carried by the last
     * OngoingNotificationSwitchEvent it receives; enabled stays null until an event arrives.
     */
    public static class SwitchListener {
        Boolean enabled;

        public void onEventMainThread(OngoingNotificationSwitchEvent event) {
            enabled = event.isEnabled();
        }
    }

    /**
     * Searches every group and child for the item of the given type and builds a new view for it
     * with no view to reuse, so a call made after a tap shows the current state. It throws
     * AssertionError naming the type when no row has it.
     */
    private View row(SettingType type) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((SettingsItem) adapter.getChild(g, c)).getType() == type) {
                    return adapter.getChildView(g, c, false, null, list);
                }
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Moves the main looper clock on one second and runs what is due before clicking, so each
     * click lands a second after the previous one.
     */
    private static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    private void tapSwitch(SettingType type) {
        tap(row(type).findViewById(R.id.security_setting_item_switch));
    }

    private int icon(SettingType type) {
        return shadowOf(((ImageView) row(type).findViewById(R.id.security_setting_item_switch)).getDrawable())
                .getCreatedFromResId();
    }

    /**
     * The order of the nine flags must match the switches array in
     * eachSwitchFlipsOnlyItsOwnSetting, since the test compares whole array strings.
     */
    private String values() {
        return Arrays.toString(new boolean[]{s.isRealTimeProtectionEnabled(), s.isPermissionAlarmEnabled(),
                s.isBrowserHistoryEnabled(), s.isSearchHistoryEnabled(), s.isClipboardContentEnabled(),
                s.isUserExperienceProgramEnabled(), s.isWifiStrangeEnabled(), s.isWifiRiskEnabled(),
                s.isOngoingNotificationEnabled()});
    }

    /**
     * The statistics stub logs each upload under the "StatisticsManager" tag, so a report counts
     * as sent when any of those messages contains the fragment.
     */
    private static boolean reported(String fragment) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            if (item.msg.contains(fragment)) return true;
        }
        return false;
    }

    @Test
    public void eachSwitchFlipsOnlyItsOwnSetting() {
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        SettingType[] switches = {SettingType.REAL_TIME_PROTECTION, SettingType.PERMISSION_ALARM,
                SettingType.BROWSER_HISTORY, SettingType.SEARCH_HISTORY, SettingType.CLIPBOARD_CONTENT,
                SettingType.USER_EXPERIENCE_PROGRAM, SettingType.WIFI_STRANGE, SettingType.WIFI_RISK,
                SettingType.ONGOING_NOTIFICATION};
        // Each pass expects all nine flags true apart from the one just turned off. This holds
        // only because all start true and every switch is turned back on before the next pass.
        for (int i = 0; i < switches.length; i++) {
            boolean[] expected = {true, true, true, true, true, true, true, true, true};
            tapSwitch(switches[i]);
            expected[i] = false;
            assertEquals(switches[i].name(), Arrays.toString(expected), values());
            assertEquals(R.drawable.security_settings_switch_off, icon(switches[i]));
            tapSwitch(switches[i]);
            assertEquals(R.drawable.security_settings_switch_on, icon(switches[i]));
        }
        // One of the switch taps must have been reported with the fields 1, 1 and 2 after
        // side_set_swi.
        assertTrue(reported("||side_set_swi||1||1||2||"));
    }

    @Test
    public void ongoingNotificationPostsItsEventAndLockScreenGoesToTheLocker() {
        SwitchListener listener = new SwitchListener();
        AppEventBus.getInstance().register(listener);
        tapSwitch(SettingType.ONGOING_NOTIFICATION);
        assertEquals(Boolean.FALSE, listener.enabled);

        // The starting locker state is read first, so the test works whichever way the switch
        // begins.
        boolean before = ChargeLockerAPI.getLockerSwitch(activity);
        tapSwitch(SettingType.LOCK_SCREEN_DISPLAY);
        assertEquals(!before, ChargeLockerAPI.getLockerSwitch(activity));
        assertEquals(before ? R.drawable.security_settings_switch_off : R.drawable.security_settings_switch_on,
                icon(SettingType.LOCK_SCREEN_DISPLAY));
    }

    @Test
    public void actionRowsOpenTheirScreens() {
        // Each entry holds the row type, the activity its tap must start, and the code that must
        // follow "side_set_cli||1||" in the report; for example, LANGUAGE gives
        // "||side_set_cli||1||2||".
        Object[][] rows = {{SettingType.IGNORE_LIST, IgnoreListActivity.class, "1"},
                {SettingType.LANGUAGE, LanguageSettingActivity.class, "2"},
                {SettingType.ABOUT, AboutActivity.class, "4"}, {SettingType.FEEDBACK, MenuFeedbackActivity.class, "6"}};
        for (Object[] r : rows) {
            tap(row((SettingType) r[0]));
            assertEquals(((Class<?>) r[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(reported("||side_set_cli||1||" + r[2] + "||"));
        }
        // This row has a switch too, but tapping the row itself opens an alert dialog.
        tap(row(SettingType.USER_EXPERIENCE_PROGRAM));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rowWithoutCaseDoesNothing() {
        // A one-group adapter holding only a SETTIING_ABOUT item gives a row that no action case
        // handles.
        View row = new SecuritySettingsAdapter(Collections.singletonList(new SettingsGroup(Collections.singletonList(
                new SettingsItem(SettingType.SETTIING_ABOUT, true)), R.string.settings_title)), activity)
                .getChildView(0, 0, false, null, list);
        String before = values();
        tap(row);
        tap(row.findViewById(R.id.security_setting_item_switch));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, values());
    }

    @Test
    public void advancedProtectionFlagAndDialogModes() {
        // The marker on this row is visible at first and gone after the first tap on its switch.
        assertEquals(View.VISIBLE, row(SettingType.ADVANCED_PROTECTION).findViewById(R.id.security_setting_item_flag).getVisibility());
        tapSwitch(SettingType.ADVANCED_PROTECTION);
        assertEquals(View.GONE, row(SettingType.ADVANCED_PROTECTION).findViewById(R.id.security_setting_item_flag).getVisibility());

        // The first tap left the settings dialog open; its positive button asks for device-admin
        // rights with request code 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_dialog_positive).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());

        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin receiver is made active before the result arrives, so the setting turns on
        // when RESULT_OK is delivered for request code 4.
        shadowOf(dpm).setActiveAdmin(new ComponentName(activity, AdLinkOpener.AdminReceiver.class));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(s.isAdvancedProtectionEnabled());
        assertTrue(reported("||adva_juri_open||"));
        assertEquals(R.drawable.security_settings_switch_on, icon(SettingType.ADVANCED_PROTECTION));

        // Once the setting is on, a second tap opens the dialog with a deactivate button, and that
        // button starts a new request with code 4.
        tapSwitch(SettingType.ADVANCED_PROTECTION);
        TextView negative = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.settings_dialog_negative);
        assertEquals(activity.getString(R.string.settings_advanced_protection_deactivate), negative.getText().toString());
        negative.performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(reported("||adva_deactivate_cli||"));
    }
}
