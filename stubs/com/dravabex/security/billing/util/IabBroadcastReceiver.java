package com.dravabex.security.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the billing library's purchases-updated receiver: hands each broadcast it gets on
 * to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }

    public interface BroadcastListener {
        void onBroadcastReceived();
    }
}
