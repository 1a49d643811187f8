/*
 * Robolectric tests for the slide menu on MainActivity: expanding and collapsing through the arc,
 * drags and the mask, how each entry opens its screen, and premium entries leading to the premium
 * page until the user subscribes. setUp builds the activity and runs the looper for a second
 * before each test. tap goes through dispatchTouchEvent so the views handle their own clicks,
 * while touch feeds the SlideView directly.
 */
package com.dravabex.security.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.MainActivity;
import com.dravabex.security.PremiumNewActivity;
import com.dravabex.security.R;
import com.dravabex.security.function.applock.activity.AppLockActivity;
import com.dravabex.security.function.menu.activity.SecurityMenuSettingActivity;
import com.dravabex.security.notification.NotificationGuideActivity;
import com.dravabex.security.scan.FullDiskScanActivity;
import com.dravabex.security.scan.permission.PermissionScanActivity;
import com.dravabex.security.view.SlideView;
import com.dravabex.security.wifi.state.WifiStateActivity;
import com.test.memory.MemoryCleanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;

import unnamed.TestBilling;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest {
    private MainActivity activity;
    private SlideView slideView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        slideView = activity.findViewById(R.id.main_slide_view);
        // Lets the entry animations and any posted startup work finish, so that each test begins
        // with a collapsed, idle menu.
        run(1000);
    }

    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // The down and up events fall at 5,5 in the view's own coordinates, so they land inside it
        // and form a click. The second of looper time that follows plays the animations and runs
        // any posted starts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        run(1000);
    }

    private Intent opened(int id) {
        tap(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpens(int id, Class<?> target, int guideIndex) {
        Intent intent = opened(id);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        // A guide index of 0 skips the extra. Otherwise the default of 1 makes a missing extra
        // fail every expected index other than 1.
        if (guideIndex > 0) assertEquals(guideIndex, intent.getIntExtra("guide_index", 1));
    }

    @Test
    public void arcExpandsShowsLinesAndMaskCollapses() {
        View mask = activity.findViewById(R.id.v_main_mask);
        // A second round shows that the menu expands again after collapsing through the mask, with
        // the lines shown and hidden each time.
        for (int round = 0; round < 2; round++) {
            tap(R.id.slide_view_arc);
            assertFalse(slideView.isCollapsed());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.main_slide_ll_1).getVisibility());
            assertEquals(1f, activity.findViewById(R.id.ll_slide_view_line3).getAlpha(), 0.01f);
            assertEquals(View.VISIBLE, mask.getVisibility());
            mask.performClick();
            run(1000);
            assertTrue(slideView.isCollapsed());
            assertEquals(View.GONE, mask.getVisibility());
            assertEquals(0f, activity.findViewById(R.id.ll_slide_view_line2).getAlpha(), 0.01f);
        }
        assertEquals("Wi-Fi Scan", ((TextView) activity.findViewById(R.id.main_slide_wifi_scan_text)).getText().toString());
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.main_slide_settings_text)).getText().toString());
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends the event straight to the SlideView's onTouchEvent at x = 100, bypassing the
        // dispatch to its children.
        slideView.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    private void drag(float fromY, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromY);
        touch(MotionEvent.ACTION_MOVE, toY);
        touch(MotionEvent.ACTION_UP, toY);
        run(1000);
    }

    @Test
    public void eachDragIsJudgedFromItsOwnStart() {
        // A 20 px upward drag from the collapsed state opens the menu.
        drag(1000, 980);
        assertFalse(slideView.isCollapsed());
        // Already expanded: the upward move is out of range, and the menu stays open.
        drag(2000, 1950);
        assertFalse(slideView.isCollapsed());
        // A 50 px drag downward, measured from this drag's own start at 2000, closes it.
        drag(2000, 2050);
        assertTrue(slideView.isCollapsed());
    }

    @Test
    public void reopeningWhileTheMaskFadesOutKeepsTheMask() {
        View mask = activity.findViewById(R.id.v_main_mask);
        // Up, then back down: the menu settles closed and only then fades its mask out.
        touch(MotionEvent.ACTION_DOWN, 1000);
        touch(MotionEvent.ACTION_MOVE, 900);
        touch(MotionEvent.ACTION_MOVE, 950);
        touch(MotionEvent.ACTION_UP, 950);
        // Frame by frame (idle would play every animation out), into the fade-out.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 450;
        // A next time of 0 means that nothing is scheduled. The loop runs tasks one at a time
        // until 450 ms of clock have passed.
        while (looper.getNextScheduledTaskTime().toMillis() > 0 && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
        assertTrue(slideView.isCollapsed());
        assertEquals("still fading out", View.VISIBLE, mask.getVisibility());
        tap(R.id.slide_view_arc);
        assertFalse(slideView.isCollapsed());
        assertEquals(View.VISIBLE, mask.getVisibility());
    }

    @Test
    public void freeEntriesOpenTheirScreens() {
        assertOpens(R.id.main_slide_wifi_scan, WifiStateActivity.class, 0);
        assertOpens(R.id.main_slide_accelerate, MemoryCleanActivity.class, 0);
        assertOpens(R.id.main_slide_settings, SecurityMenuSettingActivity.class, 0);
        // The premium entrance opens the premium page with guide index 6, even for users without a
        // subscription.
        assertOpens(R.id.main_slide_premium_entrance, PremiumNewActivity.class, 6);
        tap(R.id.main_slide_deep_scan);
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FullDiskScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The deep scan is started for a result, with request code 10.
        assertEquals(10, scan.requestCode);
    }

    @Test
    public void premiumEntriesAskForPremiumUntilSubscribed() {
        // Before a subscription, each premium entry opens the premium page with its own guide
        // index: 3 for intruder, 2 for the other two.
        assertOpens(R.id.main_slide_intruder, PremiumNewActivity.class, 3);
        assertOpens(R.id.main_slide_permission_scan, PremiumNewActivity.class, 2);
        assertOpens(R.id.main_slide_notification_manager, PremiumNewActivity.class, 2);
        TestBilling.subscribe(activity);
        run(1000);
        assertOpens(R.id.main_slide_permission_scan, PermissionScanActivity.class, 0);
        assertOpens(R.id.main_slide_notification_manager, NotificationGuideActivity.class, 0);
        tap(R.id.main_slide_intruder);
        // The intruder entry marks AppLockActivity through a static flag instead of checking the
        // started intent.
        assertTrue(AppLockActivity.fromIntruderEntry);
    }
}
