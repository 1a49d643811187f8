package com.dravabex.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import unnamed.LaunchState;
import unnamed.StatsReporter;
import unnamed.Statistics101Bean;

public class SplashScreenActivity extends Activity {

    /**
     * 闪屏页面停留时间。
     */
    private static final int SPLASH_TIME_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first launch shows the splash. Later launches go straight to MainActivity.
        if (shouldSkipSplash()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_splash_screen);
            startMainDelayed();
            reportSliceShow();
        }
    }

    private boolean shouldSkipSplash() {
        return !LaunchState.isFirstLaunch();
    }

    private void reportSliceShow() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "Slice_show";
        StatsReporter.reportBean(bean);
    }

    private final Handler handler = new Handler();
    private final Runnable startMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();
        }
    };

    private void startMainDelayed() {
        // The wait runs on the main looper, so onCreate returns at once and the splash layout
        // can draw; leaving the splash before it ends cancels the start of MainActivity.
        handler.postDelayed(startMain, SPLASH_TIME_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(startMain);
        super.onDestroy();
    }

}
