/*
 * Fills the menu page layout with the feedback title and text; the back button finishes the
 * activity.
 */
package com.dravabex.security.function.menu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

/** The feedback screen of the menu: its title and a back button. */
public class MenuFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout serves other menu screens, so both its title and its body text are set
        // here.
        setContentView(R.layout.activity_menu_page);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.menu_feedback);
        ((TextView) findViewById(R.id.menu_page_text)).setText(R.string.menu_feedback_text);
        findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
