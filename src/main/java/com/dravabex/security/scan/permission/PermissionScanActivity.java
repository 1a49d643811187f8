package com.dravabex.security.scan.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

import unnamed.ViewFinder;

/**
 * The privacy (permission) scan screen opened from the slide menu: its title and a back button.
 */
public class PermissionScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        TextView title = ViewFinder.find(this, R.id.tv_title);
        title.setText(R.string.drawer_item_permission_scan);
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
