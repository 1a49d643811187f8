/*
 * Sends one install page view to analytics 30 seconds after app components report ready, and
 * records in the preference store that it was sent so later launches skip it. init builds the
 * static instance, whose constructor either schedules the send at once or waits for a single
 * ReadyEvent. reTrack clears that record and sends again, and relies on init having run first.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * 统计首次安装
 */
public class InstallTracker {
    private static final String TAG = InstallTracker.class.getSimpleName();
    /**
     * Set by init; reTrack works through it.
     */
    private static InstallTracker instance;

    public static void init(Context appContext) {
        instance = new InstallTracker(appContext);
    }

    private GoogleAnalyticsTracker tracker;
    private Context appContext;

    private InstallTracker(Context appContext) {
        // Keeps only the application context, since the instance is held in a static field.
        this.appContext = appContext.getApplicationContext();

        if (AppComponents.getInstance().isReady()) {
            delayTrackInstalled();
        } else {
            SecurityApplication.getEventBus().register(new EventSubscriber<ReadyEvent>() {
                @Override
                public void onEventMainThread(ReadyEvent event) {
                    // Unregisters first so a later ReadyEvent cannot schedule a second send.
                    SecurityApplication.getEventBus().unregister(this);

                    delayTrackInstalled();
                }
            });
        }
    }

    /**
     * Creates the tracker and starts its session lazily, so this only happens once a page view is
     * actually sent.
     */
    private GoogleAnalyticsTracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.setDebug(Logger.DEBUG);
            tracker.startNewSession("UA-00000000-0", 600, appContext);
        }
        return tracker;
    }

    private void delayTrackInstalled() {
        // 30 秒后再上传 GA 统计
        SecurityApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "delayTrackInstalled -> run");

                trackInstalled();
            }
        }, 30 * 1000L);
    }

    private void trackInstalled() {
        Logger.log(TAG, "trackInstalled");

        // The stored flag stops repeat sends across launches; it is written only after
        // trackPageView has been called.
        if (!hasTrackedInstalled()) {
            getTracker().trackPageView("/AlphaSecurityPlusInstalled");

            setInstalledTracked(true);
        }
    }

    private void setInstalledTracked(boolean tracked) {
        AppComponents.getInstance().getPreferenceStore().putBoolean("key_ga_had_track_installed", tracked);
    }

    private boolean hasTrackedInstalled() {
        return AppComponents.getInstance().getPreferenceStore().getBoolean("key_ga_had_track_installed", false);
    }

    public static void reTrack() {
        instance.reTrackInstalled();
    }

    private void reTrackInstalled() {
        if (AppComponents.getInstance().isReady()) {
            reTrackNow();
        } else {
            SecurityApplication.getEventBus().register(new EventSubscriber<ReadyEvent>() {
                @Override
                public void onEventMainThread(ReadyEvent event) {
                    SecurityApplication.getEventBus().unregister(this);

                    reTrackNow();
                }
            });
        }
    }

    private void reTrackNow() {
        Logger.log(TAG, "doReReTrackInstalled");

        // Clearing the flag first keeps trackInstalled from skipping; unlike the first send, there
        // is no 30-second delay here.
        setInstalledTracked(false);
        trackInstalled();
    }
}
