package com.dravabex.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DaemonConfig;
import unnamed.DaemonManager;

/**
 * The helper process's daemon receiver: a broadcast to it brings up the helper service.
 */
public class DaemonHelperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonConfig config = DaemonManager.getInstance().getConfig();
        if (config != null) {
            DaemonManager.startService(context, config.workConfig);
        }
    }
}
