/*
 * Shows the notification guide layout and owns one ActivityNotificationGuide built from this
 * activity. The open button calls its execute. onDestroy calls its hideGuide before the base class
 * tears down, whichever way the screen was closed.
 */
package com.dravabex.security.notification;

import android.os.Bundle;
import android.view.View;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

import unnamed.ActivityNotificationGuide;

/**
 * Asks for notification access: the button opens the notification-listener settings with the
 * guide strip over them.
 */
public class NotificationGuideActivity extends BaseActivity {
    /**
     * Created in onCreate, before either click listener can fire or onDestroy can run.
     */
    private ActivityNotificationGuide notificationGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_guide);
        notificationGuide = new ActivityNotificationGuide(this);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, the same path as the system back key.
                onBackPressed();
            }
        });
        findViewById(R.id.btn_notification_guide_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationGuide.execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity is still whole.
        notificationGuide.hideGuide();
        super.onDestroy();
    }
}
