package com.dravabex.security.wifi.state;

import android.os.Bundle;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

/**
 * The Wi-Fi state screen opened from the slide menu: its title and a back button.
 */
public class WifiStateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.drawer_item_wifi_scan);
    }
}
