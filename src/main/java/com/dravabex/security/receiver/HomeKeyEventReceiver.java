package com.dravabex.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravabex.security.application.SecurityApplication;

import unnamed.HomeKeyEvent;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS: when the reason is the Home key it posts a
 * HomeKeyEvent carrying the key code it was made with.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    private final int keyCode;

    public HomeKeyEventReceiver(int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            SecurityApplication.getEventBus().post(new HomeKeyEvent(keyCode));
        }
    }
}
