/*
 * Shows a splash screen only on first launch and otherwise opens MainActivity at once. On first
 * launch it shows the layout, reports a show event, and starts a background thread that sleeps
 * 2000 ms before opening MainActivity and finishing. onDestroy interrupts that thread, so a splash
 * left early never opens MainActivity.
 */
package com.dravabex.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.LaunchState;
import unnamed.StatsReporter;
import unnamed.Statistics101Bean;

public class SplashScreenActivity extends Activity {

    /**
     * 闪屏页面停留时间。
     */
    private static final int SPLASH_TIME_MILLIS = 2000;

    private Thread waitThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldSkipSplash()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_splash_screen);
            startMainDelayed();
            reportSplashShow();
        }
    }

    private boolean shouldSkipSplash() {
        return !LaunchState.isFirstLaunch();
    }

    private void reportSplashShow() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "Slice_show";
        StatsReporter.reportBean(bean);
    }

    private void startMainDelayed() {
        waitThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SPLASH_TIME_MILLIS);
                } catch (InterruptedException ignored) {
                    // onDestroy interrupted the wait: the user left, or the screen is recreated
                    // and the new one opens MainActivity.
                    return;
                }
                // Runs on the wait thread, not the UI thread, and only when the sleep completed
                // uninterrupted.
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                finish();
            }
        };
        waitThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitThread != null) {
            // Null when the splash was skipped, because no thread was created.
            waitThread.interrupt();
        }
    }

}
