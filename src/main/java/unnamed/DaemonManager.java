package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Keep-alive between the two configured processes: attached in one of them, it starts the other
 * one's service.
 */
public class DaemonManager {
    private static final DaemonManager instance = new DaemonManager();
    private DaemonConfig config;

    public static DaemonManager getInstance() {
        return instance;
    }

    public void setConfig(DaemonConfig config) {
        this.config = config;
    }

    public void attach(Context base) {
        if (config == null) {
            return;
        }
        String processName = AdLinkOpener.getProcessName(base);
        if (config.persistentConfig.processName.equals(processName)) {
            startService(base, config.workConfig);
        } else if (config.workConfig.processName.equals(processName)) {
            startService(base, config.persistentConfig);
        }
    }

    /** Starts the peer process through its service; also used by the daemon receivers. */
    public static void startService(Context context, DaemonConfig.ProcessConfig peer) {
        try {
            context.startService(new Intent().setComponent(new ComponentName(context.getPackageName(), peer.serviceName)));
        } catch (Exception e) {
            Logger.log("DaemonManager", "start " + peer.serviceName + " failed: " + e);
        }
    }

    public DaemonConfig getConfig() {
        return config;
    }
}
