package com.dravabex.security.wifi.state;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

import unnamed.ViewFinder;

/**
 * The Wi-Fi state screen opened from the slide menu: its title and a back button.
 */
public class WifiStateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        TextView title = ViewFinder.find(this, R.id.tv_title);
        title.setText(R.string.drawer_item_wifi_scan);
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
