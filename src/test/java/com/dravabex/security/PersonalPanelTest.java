/*
 * Robolectric tests that host a PersonalPanel as the whole content of a MenuFeedbackActivity and
 * check it through view ids. The first checks the two tabs, the pager, the full alpha after 400 ms
 * of looper time, the default background and the back button. The second checks how
 * setStatusBackground maps a status code to a background drawable.
 */
package com.dravabex.security;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravabex.security.function.menu.activity.MenuFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalPanelTest {

    /**
     * Reads the drawable resource Robolectric recorded when the drawable was loaded, so
     * backgrounds are compared by resource id.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsTwoTabsOverPagesAndFadesIn() {
        MenuFeedbackActivity activity = Robolectric.setupActivity(MenuFeedbackActivity.class);
        PersonalPanel panel = new PersonalPanel(activity);
        activity.setContentView(panel);
        // 400 ms of looper time lets posted work and animations run, so the root's alpha has
        // reached 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        TabLayout tabs = (TabLayout) panel.findViewById(R.id.TabLayout_personal);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.mine_tab_task), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.mine_tab_personal), tabs.getTabAt(1).getText().toString());
        assertEquals(1f, panel.findViewById(R.id.root_personal).getAlpha(), 0.01f);
        assertEquals(R.drawable.bg_safe, resOf(panel.findViewById(R.id.root_personal).getBackground()));

        // Selecting tab 1 must move the pager to page 1 and make the personal header shown.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewPager pager = (ViewPager) panel.findViewById(R.id.viewPager_personal);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(panel.findViewById(R.id.personal_header).isShown());

        // The back button must finish the hosting activity.
        panel.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundFollowsSecurityStatus() {
        MenuFeedbackActivity activity = Robolectric.setupActivity(MenuFeedbackActivity.class);
        PersonalPanel panel = new PersonalPanel(activity);
        activity.setContentView(panel);
        View root = panel.findViewById(R.id.root_personal);
        int[] expected = {R.drawable.bg_safe, R.drawable.bg_suspicious, R.drawable.bg_danger, R.drawable.bg_safe};
        // Paired with expected by index: 0 is safe, 1 suspicious, 2 danger, and -1, outside the
        // three, falls back to safe.
        int[] status = {0, 1, 2, -1};
        for (int i = 0; i < status.length; i++) {
            panel.setStatusBackground(status[i]);
            assertEquals(expected[i], resOf(root.getBackground()));
        }
    }
}
