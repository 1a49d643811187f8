/*
 * Robolectric tests for the ad managers and the scan-finish page, driven entirely on the paused
 * main looper. Each test first drains the looper so startup loading settles, then calls a manager
 * or opens an activity and checks the ad titles, the manager state and how many StatisticsManager
 * log lines carry given fields. AdSdkApi.setNoFill switches ad loads between empty and filled
 * answers, and the finish-ad holder is released so that a page loads again under the current
 * setting.
 */
package com.dravabex.security.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.MainActivity;
import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.scan.result.bean.VirusBean;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.TestBilling;
import unnamed.AdData;
import unnamed.AdItem;
import unnamed.AdLinkOpener;
import unnamed.AdListEvent;
import unnamed.AdLoadEvent;
import unnamed.AdManager;
import unnamed.ScanFinishAdManager;
import unnamed.AdManager3;
import unnamed.AltAdManager;
import unnamed.EventSubscriber;
import unnamed.RecommendAdHelper;
import unnamed.ScanCompletedEvent;
import unnamed.VirusRecordManager;

@RunWith(RobolectricTestRunner.class)
public class AdFinishPageTest {

    @After
    public void tearDown() {
        // The no-fill flag is static, so it is reset after every test; otherwise a test that ends
        // while starving loads would leave the next test in the same process without ads.
        AdSdkApi.setNoFill(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts log lines under the StatisticsManager tag that contain the given fields wrapped in
     * "||" on both sides. For example, "adv_depth_page" matches any depth report, while
     * "adv_depth_page||1||3||1" matches only one with those three values after it.
     */
    private static int reports(String fields) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            if (item.msg.contains("||" + fields + "||")) n++;
        }
        return n;
    }

    /**
     * Builds the finish page with "no-virus" set to true and runs it through setup. It then
     * advances the looper clock by 8 seconds so that the page's timed steps and its ad load finish
     * before any assertion.
     */
    private static ActivityController<FullDiskScanAdNewActivity> openFinishPage() {
        Intent intent = new Intent(SecurityApplication.getAppContext(), FullDiskScanAdNewActivity.class);
        intent.putExtra("no-virus", true);
        ActivityController<FullDiskScanAdNewActivity> c = Robolectric.buildActivity(FullDiskScanAdNewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return c;
    }

    private static String adTitle(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_ad_title)).getText().toString();
    }

    @Test
    public void adManagerLoadsModule31AndPostsTheList() {
        // Drains the work queued at application start first, so that its own ad loads are not
        // counted against this request.
        idle();
        final ArrayList<Object> lists = new ArrayList<Object>();
        SecurityApplication.getEventBus().register(new EventSubscriber<AdListEvent>() {
            @Override
            public void onEventMainThread(AdListEvent event) {
                lists.add(event);
            }
        });
        // One request must both fill the manager with the module 31 ad and post an AdListEvent on
        // the main thread, logging exactly one adv_request.
        AdManager.getInstance().requestAd();
        idle();
        assertTrue(AdManager.getInstance().hasAds());
        assertEquals("Ad for module 31", AdManager.getInstance().getAds().get(0).getAdInfo().getName());
        assertFalse(lists.isEmpty());
        assertEquals(1, reports("adv_request"));

        // After a subscription the manager drops its ads: hasAds turns false and getAds returns
        // null rather than an empty list.
        TestBilling.subscribe(RuntimeEnvironment.getApplication());
        idle();
        assertFalse(AdManager.getInstance().hasAds());
        assertNull(AdManager.getInstance().getAds());
    }

    @Test
    public void altAdsPostedByAdManagerStayWithAltAdManager() {
        idle();
        // The list reference is kept from before the refresh and request. The assertions then show
        // that AdManager's module 31 load neither replaces nor changes the list that AltAdManager
        // holds for module 33.
        ArrayList<AdItem> alt = AltAdManager.getInstance().getAds();
        assertEquals(1, alt.size());
        AdManager.getInstance().refreshAds();
        AdManager.getInstance().requestAd();
        idle();
        assertEquals("Ad for module 31", AdManager.getInstance().getAds().get(0).getAdInfo().getName());
        assertEquals(1, alt.size());
        assertEquals("Ad for module 33", alt.get(0).getAdInfo().getName());
    }

    /**
     * Posts a load event for module 31 with the given style and one ad, then sets the private
     * loadTime field by reflection to ageMinutes before now. Because of that, hasAds answers
     * whether an ad of that style and age is still valid.
     */
    private static boolean aliveAfter(int style, long ageMinutes) throws Exception {
        AdModuleInfoBean module = new AdModuleInfoBean(31, style, Collections.<AdInfoBean>emptyList());
        ArrayList<AdData> data = new ArrayList<AdData>();
        data.add(new AdData(new AdInfoBean(7, "t", "d", null, null, null)));
        SecurityApplication.getEventBus().post(new AdLoadEvent(31, module, data));
        java.lang.reflect.Field loadTime = AdManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        loadTime.setLong(AdManager.getInstance(), System.currentTimeMillis() - ageMinutes * 60000L);
        return AdManager.getInstance().hasAds();
    }

    @Test
    public void adsExpireByKind() throws Exception {
        idle();
        // The pairs bound each expiry window: native ads lapse between 119 and 121 minutes,
        // big-image ads between 719 and 721, and banners between 44 and 46.
        assertTrue(aliveAfter(AdModuleInfoBean.STYLE_NATIVE, 119));
        assertFalse(aliveAfter(AdModuleInfoBean.STYLE_NATIVE, 121));
        assertTrue(aliveAfter(AdModuleInfoBean.STYLE_BIG_IMAGE, 719));
        assertFalse(aliveAfter(AdModuleInfoBean.STYLE_BIG_IMAGE, 721));
        assertTrue(aliveAfter(AdModuleInfoBean.STYLE_BANNER, 44));
        assertFalse(aliveAfter(AdModuleInfoBean.STYLE_BANNER, 46));
    }

    @Test
    public void adManager3RetriesAfterAFailedLoad() {
        idle();
        final int[] loaded = {0};
        AdManager3.getInstance().setListener(new AdManager3.LoadListener() {
            @Override
            public void onAdsLoaded() {
                loaded[0]++;
            }
        });
        AdSdkApi.setNoFill(true);
        // With no fill the listener must not fire and no ads are kept. The second request then
        // shows that a failed load does not block a later one.
        AdManager3.getInstance().requestAds();
        idle();
        assertEquals(0, loaded[0]);
        assertFalse(AdManager3.getInstance().hasAds());

        AdSdkApi.setNoFill(false);
        AdManager3.getInstance().requestAds();
        idle();
        assertEquals(1, loaded[0]);
        assertEquals("Ad for module 29", AdManager3.getInstance().getAds().get(0).getAdInfo().getName());
    }

    @Test
    public void finishPageShowsTheAdAndReportsDepthOnce() {
        idle();
        ActivityController<FullDiskScanAdNewActivity> c = openFinishPage();
        FullDiskScanAdNewActivity a = c.get();
        assertEquals(a.getString(R.string.finish_no_threads), ((TextView) a.findViewById(R.id.tv_desc)).getText().toString());
        // After a clean scan the page shows the no-threats text, sets the static scanKind to 2 and
        // shows the module 30 ad, reporting its display once.
        assertEquals(2, MainActivity.scanKind);
        assertEquals("Ad for module 30", adTitle(a));
        assertEquals(1, reports("dep_ad_show"));

        // The back button and the system back both lead out of the page, yet only one depth report
        // with fields 1, 3 and 1 may be logged.
        a.findViewById(R.id.ib_back).performClick();
        a.onBackPressed();
        assertEquals(1, reports("adv_depth_page"));
        assertEquals(1, reports("adv_depth_page||1||3||1"));
    }

    /** Runs the main looper task by task for ms of its clock (idle() would play every animation out). */
    private static void runFor(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Stops when the clock passes end, when nothing is scheduled (a time of 0) or when the
        // next task is due after end. runOneTask moves the clock to each task's time, so
        // runFor(1000) runs only the tasks due within that second.
        while (SystemClock.uptimeMillis() < end && looper.getNextScheduledTaskTime().toMillis() > 0
                && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
    }

    @Test
    public void waitsRunOnThePagesClockNotByBlockingItsThread() {
        idle();
        FullDiskScanAdNewActivity a = Robolectric.buildActivity(FullDiskScanAdNewActivity.class).create().start().resume().get();
        runFor(1000);
        // The safe icon is shown one second in and hidden by two seconds. Since only looper tasks
        // ran, this holds only if the page schedules its waits on the main looper instead of
        // sleeping.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_safe).getVisibility());
        runFor(1000);
        assertEquals(View.GONE, a.findViewById(R.id.iv_safe).getVisibility());
        a.onBackPressed();

        // No ad when the spin ends: one that comes within the last 500 ms still wins over module 33.
        AdSdkApi.setNoFill(true);
        // Drops any finish ad already held, so that the new page has to load one itself while fill
        // is off.
        ScanFinishAdManager.getInstance().release();
        a = Robolectric.buildActivity(FullDiskScanAdNewActivity.class).create().start().resume().get();
        runFor(2600);
        AdSdkApi.setNoFill(false);
        // Released again so that the load still running for this page asks afresh, now with fill
        // on.
        ScanFinishAdManager.getInstance().release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Ad for module 30", adTitle(a));
    }

    @Test
    public void sourcesAreTriedInOrder() {
        idle();
        // With no fill, the first page falls back to the module 33 ad.
        AdSdkApi.setNoFill(true);
        ScanFinishAdManager.getInstance().release();
        ActivityController<FullDiskScanAdNewActivity> first = openFinishPage();
        assertEquals("Ad for module 33", adTitle(first.get()));
        first.pause().stop().destroy();

        // The card index is read before the second page opens, and that page must show the
        // recommend card with the title for this index.
        int card = RecommendAdHelper.pickIndex();
        FullDiskScanAdNewActivity a = openFinishPage().get();
        assertEquals(a.getString(RecommendAdHelper.titleRes(card)), adTitle(a));

        // A home-key close-dialogs broadcast followed by back must still yield one depth report,
        // here with fields 1, 5 and 2.
        a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        a.onBackPressed();
        assertEquals(1, reports("adv_depth_page"));
        assertEquals(1, reports("adv_depth_page||1||5||2"));
    }

    @Test
    public void deepScanEndsOnTheFinishPage() {
        idle();
        final ArrayList<ScanCompletedEvent> done = new ArrayList<ScanCompletedEvent>();
        SecurityApplication.getEventBus().register(new EventSubscriber<ScanCompletedEvent>() {
            @Override
            public void onEventMainThread(ScanCompletedEvent event) {
                done.add(event);
            }
        });
        // One recorded virus makes the deep scan end with threats. After 30 seconds the scan opens
        // the finish page with "no-virus" false, returns RESULT_OK and posts one completion event
        // with threat level 2.
        VirusBean virus = new VirusBean();
        virus.packageName = "com.example.bad";
        VirusRecordManager.getInstance().addRecord(virus);
        ActivityController<FullDiskScanActivity> c = Robolectric.buildActivity(FullDiskScanActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(FullDiskScanAdNewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("no-virus", true));
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals(1, done.size());
        assertEquals(2, done.get(0).scanResult.getThreatLevel());
    }
}
