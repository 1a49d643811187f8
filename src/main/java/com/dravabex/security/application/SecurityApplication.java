/*
 * Bootstraps each process of the app differently. At attach time it registers a boot receiver and
 * hands a two-process daemon config to the daemon manager. In onCreate it reads the process name
 * and runs a separate init path for the main, preload and charge-locker processes, while the push
 * process gets none. The main path builds the request queue, statistics, components, managers and
 * ad loaders in a fixed order, starts the guard service and reports startup. Charge-locker start
 * waits on events: config readiness, then a user tag, with a one-minute fallback once ad managers
 * are ready. A flag makes that start run once.
 */
package com.dravabex.security.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dravabex.security.abtest.ABTest;
import com.dravabex.security.receiver.DaemonHelperReceiver;
import com.dravabex.security.receiver.DaemonReceiver;
import com.dravabex.security.service.DaemonHelperService;
import com.dravabex.security.service.GuardService;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdUserTagInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.daemon.BootCompleteReceiver;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.util.List;

import unnamed.DaemonManager;
import unnamed.DaemonConfig;
import unnamed.BootReceiverRegistrar;
import unnamed.DataPrefetcher;
import unnamed.ScanManager;
import unnamed.AppEventBus;
import unnamed.AdManagerInitedEvent;
import unnamed.PreloadProcessInitializer;
import unnamed.UserTagLoader;
import unnamed.AppConfig;
import unnamed.StatisticsHelper;
import unnamed.UserTagManager;
import unnamed.UserTagUpdatedEvent;
import unnamed.EventSubscriber;
import unnamed.ConfigReadyEvent;
import unnamed.AppComponents;
import unnamed.ImageManager;
import unnamed.SharingConfigManager;
import unnamed.RichMediaAdManager;
import unnamed.TaskScheduler;
import unnamed.SettingsManager;
import unnamed.StorageManager;
import unnamed.NewsSdk;
import unnamed.BitmapMemoryCache;
import unnamed.AdManager;
import unnamed.PowerModeManager;
import unnamed.PreferenceStore;
import unnamed.LanguageManager;
import unnamed.OngoingNotificationManager;
import unnamed.ConfigState;
import unnamed.NetworkMonitor;
import unnamed.SecurityStatusManager;
import unnamed.AltAdManager;
import unnamed.ScanFinishAdManager;
import unnamed.StartupTasks;
import unnamed.RemoteConfig;
import unnamed.LocalConfigTable;
import unnamed.ReportScheduler;
import unnamed.InstallTracker;
import unnamed.AdLinkOpener;
import unnamed.PluginLoader;
import unnamed.ChannelUtil;
import unnamed.ExperimentFlags;
import unnamed.DimenUtils;
import unnamed.DensityUtil;
import unnamed.AdStatistics;
import unnamed.AdManager3;
import unnamed.StartupReporter;
import unnamed.ProductId;

public class SecurityApplication extends Application {
    /**
     * Set in the constructor, so it is non-null from the first lifecycle callback onward,
     * including attachBaseContext.
     */
    private static SecurityApplication instance;
    /**
     * Created only in initMainProcess; other processes never assign it.
     */
    private static RequestQueue requestQueue;

    private static ImageLoader imageLoader;
    /**
     * Filled at the start of onCreate; every isXxxProcess check compares against it, so they all
     * return false before that point.
     */
    private static String processName;
    /**
     * One shared background thread, started at class load and never quit, so tasks posted through
     * postToWorker run one at a time in posting order.
     */
    private static final HandlerThread workerThread = new HandlerThread("Short-Task-Worker-Thread");
    private static final Handler workerHandler;            //工作线程Handler
    private static final Handler mainHandler;            //主线程Handler
    private static final AppEventBus eventBus;//事件总线

    static {
        // The thread must be started before getLooper is called, because getLooper waits for the
        // looper that the running thread creates.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        eventBus = AppEventBus.getInstance();//事件总线
    }

    /**
     * Android builds the Application once per process, so each process gets its own instance and
     * its own static state.
     */
    public SecurityApplication() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before onCreate, so the boot receiver and the daemon are set up in every process of
        // the app, whatever its role.
        BootReceiverRegistrar.register(this, BootCompleteReceiver.class.getName());  //注册开机广播
        // 守护进程init
        DaemonManager.getInstance().setConfig(createDaemonConfig());
        // The config is set first so that attach is called with the two process descriptions
        // already in place.
        DaemonManager.getInstance().attach(base);
    }

    // 多语言 resource
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the main process calls AppComponents.init, so only there is the custom resource
        // manager refreshed after a locale or configuration change.
        if (isMainProcess()) {
            AppComponents.getInstance().getResourceManager().refreshResources();
        }
    }

    @Override
    public Resources getResources() {
        // Any exception from the custom lookup falls back to the framework resources, so callers
        // always get a Resources object.
        try {
            return AppComponents.getInstance().getResourceManager().getResources(); //获取自定义插件Resource
        } catch (Exception e) {
            return super.getResources();
        }
    }


    /**
     * Pairs each process name with the service and receiver that run in it: the main package
     * process with the guard service, and the helper process with the helper service.
     */
    private DaemonConfig createDaemonConfig() {
        DaemonConfig.ProcessConfig persistentConfig =
                new DaemonConfig.ProcessConfig("com.dravabex.security",
                        GuardService.class.getCanonicalName(),
                        DaemonReceiver.class.getCanonicalName());
        DaemonConfig.ProcessConfig workConfig =
                new DaemonConfig.ProcessConfig("com.dravabex.security:DaemonHelperService",
                        DaemonHelperService.class.getCanonicalName(),
                        DaemonHelperReceiver.class.getCanonicalName());
        return new DaemonConfig(persistentConfig, workConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ExperimentFlags.init();
        // Must run before any isXxxProcess check below, since those checks compare this name.
        processName = AdLinkOpener.getProcessName(getApplicationContext());
        // Plugins are loaded in every process, before the role-specific setup.
        initPlugins();

        // 初始化主进程
        if (isMainProcess()) {
            initMainProcess();
            StartupTasks.start();
        } else if (isPreloadProcess()) {
            // Statistics are set up before the ad SDK here, because initAdSdk passes the
            // statistics ID from StatisticsManager.getGOID.
            initStatistics();
            initAdSdk();
            PreloadProcessInitializer.init(this);
        } else if (isPushServiceProcess()) {
            // push 进程不做初始化
        } else if (isChargeLockerProcess()) {
            initStatistics();
        }
        // Runs in every process after the branch above, using whatever request queue that branch
        // left in place.
        initImageLoader();
    }

    private void initImageLoader() {
        // The bitmap cache gets one fifth of the maximum heap; for example, a 256 MB limit gives
        // 268435456 / 5 = 53687091 bytes. The null check keeps an existing loader.
        if (imageLoader == null) imageLoader = new ImageLoader(requestQueue, new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 5)));
    }

    private void initAdSdk() {
        // Runs on a separate thread named "init" so that screen-size, channel and SDK setup do not
        // hold up onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();

                String screenSize = DensityUtil.getScreenSize(context);
                String channel = ChannelUtil.getChannel(context);
                AdSdkApi.initSDK(context, processName, StatisticsManager.getGOID(context), screenSize, channel);
            }
        }, "init").start();
    }


    /**
     * 是否主进程
     */
    public static boolean isMainProcess() {
        // Compared as a constant first, so a null processName simply yields false.
        return "com.dravabex.security".equals(processName);
    }

    /**
     * 是否智能预加载进程
     */
    private boolean isPreloadProcess() {
        return "com.dravabex.security:com.jiubang.commerce.service.IntelligentPreloadService".equals(processName);
    }

    private boolean isPushServiceProcess() {
        return "com.dravabex.security:pushservice".equals(processName);
    }

    private boolean isChargeLockerProcess() {
        return "com.dravabex.security:com.jiubang.commerce.chargelocker".equals(processName);
    }

    // 如果是主进程，在此方法中会初始化所有必要的控制器，数据管理器，业务逻辑管理器以及界面UI控制器
    private void initMainProcess() {
        final Context applicationContext = getApplicationContext();

        // Created first in the main path, because the image loader built at the end of onCreate
        // takes this queue.
        requestQueue = Volley.newRequestQueue(applicationContext);

        // Statistics come before the managers below, which may report events.
        initStatistics();

        LocalConfigTable.init();//初始化本地配置表
        StatisticsHelper.init(this);
        ReportScheduler.init();

        ABTest.initSingleton(applicationContext);
        SecurityStatusManager.init(applicationContext);
        // The component registry must exist before initComponents and before the preference store
        // is read in reportStartStatistics and in the charge-locker thread.
        AppComponents.init(applicationContext);
        UserTagManager.init(applicationContext);
        SettingsManager.init(applicationContext);
        AppComponents.getInstance().initComponents();
        NetworkMonitor.init(applicationContext);

        StorageManager.init(applicationContext);
        ScanManager.getInstance().init(applicationContext);
        DimenUtils.init(applicationContext);
        InstallTracker.init(applicationContext);

        TaskScheduler.init(applicationContext);

        SharingConfigManager.getInstance();
        // The reload flag is set to true only when the manager reports that a reload is needed;
        // otherwise the flag is left as it is.
        if (SharingConfigManager.getInstance().needsReload()) {
            SharingConfigManager.getInstance().setReload(true);
        }
        RemoteConfig.load();
        //初始化富媒体广告
        RichMediaAdManager.init(applicationContext);
        ImageManager.init(applicationContext);            //初始化图片加载器
        ScanFinishAdManager.init(applicationContext);//初始化广告加载器管理类
        AdManager3.initialize(applicationContext);
        AdManager.initialize(applicationContext);//初始化广告加载器
        AdStatistics.init(applicationContext);//初始化广告Bi统计
        AltAdManager.init(applicationContext);               // 广告管理器
        DataPrefetcher.init(applicationContext);//预缓存数据
        LanguageManager.getInstance();//多语言封装类实例化
        //资讯 SDK 初始化
        NewsSdk.init();
        //常驻通知栏初始化
        OngoingNotificationManager.getInstance();

        PowerModeManager.getInstance();//PowerManager 初始化

        // Placed after the ad managers, because one charge-locker start path waits for
        // AdManagerInitedEvent.
        initChargeLockerApi();

        // Starts the guard service named in the daemon config as the main process's persistent
        // service.
        startService(GuardService.getStartIntent(applicationContext));

        // Runs last, so the user tag and the first-start time are read after all managers are set
        // up.
        reportStartStatistics();
    }

    private void reportStartStatistics() {
        String userTag = UserTagManager.getInstance().getUserTag();
        String statusCode = getStatusCode(0);
        boolean charging = AdLinkOpener.isCharging();
        String channel = ChannelUtil.getChannel(this);
        // If the key is missing, the current time is used; the charge-locker thread instead falls
        // back to 0.
        long firstStartAppTime = AppComponents.getInstance().getPreferenceStore().getLong("key_first_start_app_time", System.currentTimeMillis());
        // getStatusCode(0) gives "1". The other values are passed through as read above.
        StartupReporter.init(this, ProductId.AlphaSecurityPlus, firstStartAppTime, "65", channel, statusCode, userTag, charging);
        StartupReporter.upload(this);
    }


    /**
     * Maps 0 to "1", 1 to "2", and anything else, such as 5 or -1, to "999".
     */
    private String getStatusCode(int code) {
        String statusCode;
        switch (code) {
            case 0:
                statusCode = "1";
                break;
            case 1:
                statusCode = "2";
                break;
            default:
                statusCode = "999";
                break;
        }
        return statusCode;

    }


    /**
     * 加载插件
     */
    private void initPlugins() {
        final Context applicationContext = getApplicationContext();
        // Loads with the static plugin config from AppConfig, in every process, before
        // getResources may ask the resource manager for plugin resources.
        PluginLoader.getInstance().load(applicationContext, AppConfig.pluginConfig);
    }


    /**
     * 初始化统计相关
     */
    private void initStatistics() {
        Context applicationContext = getApplicationContext();
        String cid = ChannelUtil.getChannel(applicationContext);
        // Passed to StatisticsManager.initBasicInfo as its third argument.
        String isNorthAmericaRelive = ExperimentFlags.getStatisticsFlag(applicationContext);

        //初始化统计
        StatisticsManager.initBasicInfo("com.dravabex.security", cid, isNorthAmericaRelive, "com.dravabex.security.staticsdkprovider");
        // Called after initBasicInfo so the instance is created with that basic info.
        StatisticsManager.getInstance(applicationContext);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }



    public static AppEventBus getEventBus() {
        return eventBus;
    }

    /**
     * Delivers to whatever subscribers are registered on the shared bus at that moment.
     */
    public static void postEvent(Object event) {
        eventBus.post(event);
    }

    /**
     * 把任务放入工作线程队列中
     *
     * @param r 任务
     */
    public static void postToWorker(Runnable r) {
        // Tasks queue on the single worker thread and run in the order they were posted.
        post(workerHandler, r);
    }

    /**
     * 把任务放入主线程队列中
     *
     * @param r 任务
     */
    public static void postToMain(Runnable r) {
        post(mainHandler, r);
    }

    /**
     * A delay of 0 or less, for example -5, posts at once through post instead of postDelayed.
     */
    public static void postToMainDelayed(Runnable r, long delayMillis) {
        postDelayed(mainHandler, r, delayMillis);
    }

    /**
     * Removes only pending posts of this exact Runnable from the main handler; a task that is
     * already running is not stopped.
     */
    public static void removeFromMain(Runnable r) {
        removeCallbacks(mainHandler, r);
    }

    private static void post(Handler handler, Runnable r) {
        handler.post(r);
    }

    private static void postDelayed(Handler handler, Runnable r,
                                    long delayMillis) {
        if (delayMillis <= 0) {
            post(handler, r);
        } else {
            handler.postDelayed(r, delayMillis);
        }
    }

    private static void removeCallbacks(Handler handler, Runnable r) {
        handler.removeCallbacks(r);
    }

    public static SecurityApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Depends on the constructor having set instance, which Android does before any component
        // code in the process runs.
        return instance.getApplicationContext();
    }

    public static Intent getLaunchIntent(Context context) {
        // Returns null when the package has no launchable activity; the null check below leaves
        // that case as it is.
        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage("com.dravabex.security");
        if (launcherIntent != null) {
            // Clearing the package leaves only the component set by the package manager to decide
            // the target.
            launcherIntent.setPackage(null);
        }
        return launcherIntent;
    }


    private void initChargeLockerApi() {
        final Context context = getApplicationContext();

        // Must be called before initAPI, which runs later on the thread in
        // startChargeLockerThread.
        ChargeLockerAPI.applicationOnCreate(context);//早于initAPI
        if (ConfigState.isReady()) {
            loadUserTagsAndStart(context);
        } else {
            // A one-shot subscriber: it unregisters itself on the first ConfigReadyEvent, so a
            // later event cannot start the flow a second time.
            final EventSubscriber configSubscriber = new EventSubscriber<ConfigReadyEvent>() {
                @Override
                public void onEventMainThread(ConfigReadyEvent event) {
                    eventBus.unregister(this);
                    loadUserTagsAndStart(context);
                }
            };
            eventBus.register(configSubscriber);
        }
    }

    private void loadUserTagsAndStart(final Context context) {
        String userTag = UserTagManager.getInstance().getUserTag();
        // A non-empty tag starts the charge locker at once; a null or empty tag waits for either
        // of the two events below.
        if (!TextUtils.isEmpty(userTag)) {
            startChargeLockerThread(context);
        } else {
            // Path one: the first tag update starts the charge locker. After the fallback below
            // has run, this path is no longer registered.
            final EventSubscriber tagSubscriber = new EventSubscriber<UserTagUpdatedEvent>() {
                @Override
                public void onEventMainThread(UserTagUpdatedEvent event) {
                    eventBus.unregister(this);
                    startChargeLockerThread(context);
                }
            };
            eventBus.register(tagSubscriber);
            // Path two: once the ad managers are ready, wait one minute, drop path one, then start
            // with the current tag or request the tags again.
            final EventSubscriber adSubscriber = new EventSubscriber<AdManagerInitedEvent>() {
                @Override
                public void onEventMainThread(AdManagerInitedEvent event) {
                    eventBus.unregister(this);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.unregister(tagSubscriber);
                            // This is a null check only, not the isEmpty check used above, so a
                            // non-null tag starts at once.
                            if (UserTagManager.getInstance().getUserTag() != null) {
                                startChargeLockerThread(context);
                                return;
                            }
                            // 仍无用户标签时再请求一次
                            {
                                // Every result reaches startChargeLockerThread: on success,
                                // whatever tags come back, and on failure as well. So the charge
                                // locker still starts without a tag.
                                UserTagLoader.requestUserTags(context, true, new AdSdkManager.IAdvertUserTagResultListener() {
                                    @Override
                                    public void onAdRequestSuccess(AdUserTagInfoBean bean) {
                                        if (bean != null) {
                                            // 获取用户标签信息并保存
                                            List<String> tags = bean.getUserTags();
                                            if (tags != null) {
                                                for (String tag : tags) {
                                                    // Only the first match counts: the loop stops once
                                                    // the tag is set. Lists without the value leave the
                                                    // stored tag as it is.
                                                    if (TextUtils.equals(tag, "C2")) {
                                                        UserTagManager.getInstance().setUserTag("fb");// 实验参数标识：facebook
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        startChargeLockerThread(context);
                                    }

                                    @Override
                                    public void onAdRequestFail(int failReason) {
                                        startChargeLockerThread(context);
                                    }
                                });
                            }
                        }
                    }, DateUtils.MINUTE_IN_MILLIS);
                }
            };
            eventBus.register(adSubscriber);
        }
    }

    /**
     * Instance state read and written only by startChargeLockerThread; the event paths above call
     * it from the main thread.
     */
    private boolean chargeLockerStarted;

    private void startChargeLockerThread(final Context context) {
        // The tag update and the ad-manager fallback can both get here: initAPI runs only once.
        if (chargeLockerStarted) {
            return;
        }
        // Set before the thread is created, so a second caller returns even while the first
        // initAPI is still running.
        chargeLockerStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceStore preferenceStore = AppComponents.getInstance().getPreferenceStore();

                // Defaults to 0 when the first-start time was never stored.
                long firstStartAppTime = preferenceStore.getLong("key_first_start_app_time", 0L);

                String userTag = UserTagManager.getInstance().getUserTag();

                boolean isCharging = AdLinkOpener.isCharging();

                // initAPI receives 1 while charging and 2 otherwise.
                int chargeType = isCharging ? 1 : 2;
                if (isCharging) {
                    //如果是充电状态，则清除充电锁屏的配置拉取时间
                    SharedPreferences.Editor editor = context.getSharedPreferences("charge_locker", Context.MODE_PRIVATE).edit();
                    editor.putLong("charge_locker_last_config_time", 0L);
                    // commit writes synchronously, so the zeroed time is stored before initAPI
                    // reads the same preferences file.
                    editor.commit();
                }
                ChargeLockerAPI.initAPI(context, DensityUtil.getScreenSize(context), firstStartAppTime, chargeType, userTag, ChannelUtil.getInstallSource(context));
                //GP 渠道包过期时关掉充电锁屏
                if (preferenceStore.getInt("key_gp_out_of_data", -1) == 1) {
                    ChargeLockerAPI.setLockerSwitch(context, false);
                }
            }
        }).start();
    }

}
