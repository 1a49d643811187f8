package com.test.memory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

import unnamed.ViewFinder;

/**
 * The memory boost screen opened from the slide menu: its title and a back button.
 */
public class MemoryCleanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        TextView title = ViewFinder.find(this, R.id.tv_title);
        title.setText(R.string.drawer_item_accelerate);
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
