package com.dravabex.security.scan.permission;

import android.os.Bundle;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

/**
 * The privacy (permission) scan screen opened from the slide menu: its title and a back button.
 */
public class PermissionScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.drawer_item_permission_scan);
    }
}
