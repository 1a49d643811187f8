/*
 * Robolectric tests for the language tip. LanguageTipper.showTip decides on an activity whether to
 * offer a language and posts a LanguageChangedEvent when it does; LanguageTipHolder then shows
 * that tip in a TipDialog, whose confirm button applies the language. The test instance registers
 * itself on the event bus, so onEventMainThread collects the posted events for counting. Each test
 * sets the stored language code or the default Locale and calls tip(), which idles the main looper
 * so posted work completes.
 */
package unnamed;

import android.os.Looper;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.function.menu.activity.MenuFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTipTest {
    private MenuFeedbackActivity activity;
    private PreferenceStore prefs;
    private final List<LanguageChangedEvent> events = new ArrayList<>();

    /**
     * The bus is expected to find this public handler by name and event type.
     */
    public void onEventMainThread(LanguageChangedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // setupActivity runs the activity through create, start and resume, so it is ready to host
        // a dialog.
        activity = Robolectric.setupActivity(MenuFeedbackActivity.class);
        prefs = AppComponents.getInstance().getPreferenceStore();
        // JUnit creates a new instance for each test, so the events list starts empty every time.
        AppEventBus.getInstance().register(this);
    }

    private LanguageTipper tip() {
        LanguageTipper tipper = new LanguageTipper();
        tipper.showTip(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return tipper;
    }

    @Test
    public void differingLanguageIsTippedOnceAndOkSwitchesIt() {
        // A stored "ja" differs from the phone language, so exactly one tip and one event are
        // expected.
        prefs.putString("key_language_code", "ja");
        LanguageTipper tipper = tip();
        assertEquals(1, events.size());
        assertEquals("ja", tipper.getCurrentTip().getBean().getCode());

        new LanguageTipHolder(activity).showTip(tipper.getCurrentTip());
        TipDialog dialog = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.tip_dialog_message)).getText().toString();
        assertTrue(message, message.contains("日本語") && message.startsWith("『"));
        // Showing the dialog is expected to record the tipped code under key_language_apply_tip.
        assertEquals("ja", prefs.getString("key_language_apply_tip", ""));

        dialog.findViewById(R.id.tip_dialog_confirm).performClick();
        assertEquals("ja", AppComponents.getInstance().getResourceManager().getResources()
                .getConfiguration().getLocales().get(0).getLanguage());

        // After the tip has been shown once and applied, a second tip() must produce no tip and no
        // further event.
        assertNull("not again", tip().getCurrentTip());
        assertEquals(1, events.size());
    }

    @Test
    public void phoneSetToAnotherLanguageThanItsRegionsIsTippedTheRegions() {
        try {
            // The phone language is English but the region is RU, so the region's language "ru" is
            // expected as the tip; once the language matches the region, no tip is expected.
            Locale.setDefault(new Locale("en", "RU"));
            assertEquals("ru", tip().getCurrentTip().getBean().getCode());
            Locale.setDefault(new Locale("ru", "RU"));
            assertNull(tip().getCurrentTip());
        } finally {
            // Restoring the default Locale keeps other tests from running under the changed one.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void noTipWhileTheAppFollowsThePhone() {
        assertNull(tip().getCurrentTip());
        // Storing the phone's own code still counts as following the phone, so no tip is expected
        // either way.
        prefs.putString("key_language_code", AppComponents.getInstance().getLanguageSettings().getPhoneCode());
        assertNull(tip().getCurrentTip());
        assertTrue(events.isEmpty());
    }
}
