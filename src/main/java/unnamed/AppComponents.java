/*
 * A singleton that owns the app-wide stores. init builds it with the PreferenceStore, the
 * AlarmSettings over that store and the ResourceManager. initComponents later adds BillingCache
 * and LanguageSettings, sets ready and posts ReadyEvent on the main thread. Calls must come in
 * that order: getInstance returns null before init. getBillingCache and getLanguageSettings return
 * null until initComponents has run.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;

/**
 * Holds the app-wide stores and settings of the main process.
 */
public class AppComponents {
    private static AppComponents instance;
    private final Context context;
    private final PreferenceStore preferenceStore;
    private final AlarmSettings alarmSettings;
    private final ResourceManager resourceManager;
    private BillingCache billingCache;
    private LanguageSettings languageSettings;
    private boolean ready;

    private AppComponents(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferenceStore = new PreferenceStore(this.context);
        alarmSettings = new AlarmSettings(preferenceStore);
        resourceManager = new ResourceManager(this.context);
    }

    public static synchronized void init(Context context) {
        // Calling init again replaces the instance and all its stores. Code that kept the old
        // objects goes on using them.
        instance = new AppComponents(context);
    }

    public static AppComponents getInstance() {
        return instance;
    }

    /** Builds the components that need the stores, then tells the app they are ready. */
    public void initComponents() {
        billingCache = new BillingCache(context);
        languageSettings = new LanguageSettings(context);
        // ready is set before ReadyEvent is posted, so a subscriber reacting to it sees isReady as
        // true.
        ready = true;
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                SecurityApplication.postEvent(new ReadyEvent());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public AlarmSettings getAlarmSettings() {
        return alarmSettings;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public BillingCache getBillingCache() {
        return billingCache;
    }

    public LanguageSettings getLanguageSettings() {
        return languageSettings;
    }
}
