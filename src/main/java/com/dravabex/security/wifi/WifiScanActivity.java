/*
 * Shows the Wi-Fi scan layout; the back arrow goes through onBackPressed, the same path as the
 * system back key.
 */
package com.dravabex.security.wifi;

import android.os.Bundle;
import android.view.View;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

/**
 * The Wi-Fi scan screen, opened from the ongoing notification (extra "ongoing-notification").
 */
public class WifiScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
