/*
 * Robolectric tests for the virus pop-up. VirusDialogActivity reads a VirusBean from
 * "extra_virus_info" and adds a VirusFloatView to the window manager, so tests find pop-ups by
 * scanning the shadow window manager's views. Viruses delivered later through newIntent queue
 * behind the one on screen. Closing shows the next one, and the activity finishes when the last
 * pop-up goes or an action closes them all. Outcomes are read from log lines tagged
 * StatisticsManager, the ignore list, VirusRecordManager and SecurityStatusManager. The last test
 * renders GradientBgView into a bitmap to check its fill and corners.
 */
package com.dravabex.security.function.virusmonitor.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.scan.result.IgnoreListActivity;
import com.dravabex.security.scan.result.bean.VirusBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import unnamed.SecurityStatusManager;
import unnamed.VirusActionHelper;
import unnamed.VirusDismissEvent;
import unnamed.VirusRecordManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusPopupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Varargs leave permissions as an empty array when none are given.
     */
    private static VirusBean virus(String pkg, String appName, String virusName, String... permissions) {
        VirusBean bean = new VirusBean();
        bean.packageName = pkg;
        bean.appName = appName;
        bean.virusName = virusName;
        bean.permissions = permissions;
        return bean;
    }

    private Intent intentFor(VirusBean bean) {
        return new Intent(app, VirusDialogActivity.class).putExtra("extra_virus_info", bean);
    }

    /**
     * Keeps only VirusFloatView instances among all views attached through the window manager.
     */
    private List<VirusFloatView> popups() {
        List<VirusFloatView> popups = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof VirusFloatView) popups.add((VirusFloatView) v);
        }
        return popups;
    }

    /**
     * Asserts that exactly one pop-up is on screen before reading its text.
     */
    private String text(int id) {
        assertEquals(1, popups().size());
        return ((TextView) popups().get(0).findViewById(id)).getText().toString();
    }

    private void click(int id) {
        popups().get(0).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Actions are checked by searching logged messages for a fragment, not by calling a statistics
     * API.
     */
    private static boolean reported(String fragment) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            if (item.msg.contains(fragment)) return true;
        }
        return false;
    }

    @Test
    public void showsVirusUnderRedHeaderAndQueuesTheNextUntilClose() {
        ActivityController<VirusDialogActivity> controller = Robolectric.buildActivity(VirusDialogActivity.class,
                intentFor(virus("com.bad.app", "Bad App", "Trojan.X", "SEND_SMS", "READ_CONTACTS"))).setup();

        assertEquals("Bad App", text(R.id.tv_apk_name));
        // The virus name is shown in parentheses. Each permission becomes a "-" line ending in a
        // newline, so two permissions give "-SEND_SMS\n-READ_CONTACTS\n".
        assertEquals("(Trojan.X)", text(R.id.tv_virus_name));
        assertEquals("-SEND_SMS\n-READ_CONTACTS\n", text(R.id.tv_virus_summary));
        VirusFloatView popup = popups().get(0);
        assertEquals(View.GONE, popup.findViewById(R.id.ll_virus_advice).getVisibility());
        // The header background is the GradientBgView placed as the first child of the frame that
        // holds the more button.
        assertTrue(((FrameLayout) popup.findViewById(R.id.iv_more).getParent()).getChildAt(0) instanceof GradientBgView);

        // An intent with no virus is ignored. The second virus is queued, so the first stays on
        // screen.
        controller.newIntent(new Intent());
        controller.newIntent(intentFor(virus("com.other", null, null)));
        assertEquals("Bad App", text(R.id.tv_apk_name));

        // Closing logs the action, then shows the queued virus. With no app name it shows the
        // package name, its virus-name view is GONE and the advice block is visible.
        click(R.id.tv_dialog_virus_close);
        assertTrue(reported("||vir_box_pop||1||2||"));
        assertEquals("com.other", text(R.id.tv_apk_name));
        popup = popups().get(0);
        assertEquals(View.GONE, popup.findViewById(R.id.tv_virus_name).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_virus_advice).getVisibility());
        assertFalse(controller.get().isFinishing());

        // Back released on the last pop-up removes it, and with nothing queued the activity
        // finishes.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(popups().isEmpty());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void intentWithoutVirusShowsNothingAndFinishes() {
        // Without the extra, no pop-up is added and the activity finishes at once.
        VirusDialogActivity activity = Robolectric.buildActivity(VirusDialogActivity.class, new Intent()).setup().get();
        assertTrue(popups().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uninstallAsksSystemToDeleteThePackage() {
        VirusDialogActivity activity = Robolectric.buildActivity(VirusDialogActivity.class,
                intentFor(virus("com.bad.app", "Bad", "X", "A"))).setup().get();
        // Uninstall starts ACTION_DELETE for the package URI, logs the action and closes both the
        // pop-up and the activity.
        click(R.id.tv_dialog_virus_uninstall);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:com.bad.app", started.getDataString());
        assertTrue(reported("||vir_box_pop||1||1||"));
        assertTrue(popups().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenuIgnoresTheVirusRemovesItsRecordAndClosesAll() {
        VirusBean bad = virus("com.bad.app", "Bad", "X", "A");
        // Adding a record and refreshing moves the status to 2. It returns to 0 once the ignore
        // action removes the record.
        VirusRecordManager.getInstance().addRecord(bad);
        SecurityStatusManager.getInstance().refreshStatus();
        assertEquals(2, SecurityStatusManager.getInstance().getSecurityStatus());
        ActivityController<VirusDialogActivity> controller =
                Robolectric.buildActivity(VirusDialogActivity.class, intentFor(bad)).setup();
        // A second virus is queued, so the checks below show that the ignore action closes queued
        // pop-ups too.
        controller.newIntent(intentFor(virus("com.other", "Other", null)));

        click(R.id.iv_more);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Clicking the menu's content view runs the ignore action. Only the shown package joins
        // the ignored set.
        menu.getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[com.bad.app]", VirusActionHelper.getIgnoredPackages().toString());
        assertFalse(VirusRecordManager.getInstance().hasRecords());
        assertEquals(0, SecurityStatusManager.getInstance().getSecurityStatus());
        assertTrue(reported("||vir_box_pop||1||3||"));
        assertTrue(popups().isEmpty());
        assertTrue(controller.get().isFinishing());

        // The ignore list screen then shows the ignored package.
        IgnoreListActivity list = Robolectric.setupActivity(IgnoreListActivity.class);
        assertEquals("com.bad.app", ((TextView) list.findViewById(R.id.menu_page_text)).getText().toString());
    }

    @Test
    public void dismissEventTakesTheShownPopupOffTheScreen() {
        VirusDialogActivity activity = Robolectric.buildActivity(VirusDialogActivity.class,
                intentFor(virus("com.bad.app", "Bad", "X"))).setup().get();
        // A dismiss event naming the shown package takes its pop-up off the screen and finishes
        // the activity.
        SecurityApplication.postEvent(new VirusDismissEvent("com.bad.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popups().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerPaintsDangerBackgroundWithRoundedTopCorners() {
        GradientBgView header = new GradientBgView(app);
        header.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 200, 60);
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(bitmap));

        Bitmap danger = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_danger);
        // Centre and bottom-left match the danger drawable's first pixel, while both top corners
        // stay transparent: the fill has rounded top corners only.
        assertEquals(danger.getPixel(0, 0), bitmap.getPixel(100, 30));
        assertEquals(danger.getPixel(0, 0), bitmap.getPixel(0, 59));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(199, 0));

        // Placed at (40, 20) in its parent and drawn over an opaque window: same picture.
        header = new GradientBgView(app);
        header.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // The view is laid out at an offset, but draw() paints in its own coordinates, so the
        // picture is unchanged. On the white background the top corners stay white, showing the
        // view paints nothing there.
        header.layout(40, 20, 240, 80);
        bitmap.eraseColor(Color.WHITE);
        header.draw(new Canvas(bitmap));
        assertEquals(danger.getPixel(0, 0), bitmap.getPixel(100, 30));
        assertEquals(danger.getPixel(0, 0), bitmap.getPixel(0, 59));
        assertEquals(danger.getPixel(0, 0), bitmap.getPixel(100, 5));
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(199, 0));
    }
}
