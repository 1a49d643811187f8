package com.test.memory;

import android.os.Bundle;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

/**
 * The memory boost screen opened from the slide menu: its title and a back button.
 */
public class MemoryCleanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.drawer_item_accelerate);
    }
}
