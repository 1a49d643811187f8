package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics v1 tracker: it sends nothing and logs each page view.
 */
public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
    private String account;

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void startNewSession(String account, int dispatchPeriod, Context context) {
        this.account = account;
    }

    public void trackPageView(String page) {
        Log.i(TAG, "trackPageView " + account + " " + page);
    }
}
