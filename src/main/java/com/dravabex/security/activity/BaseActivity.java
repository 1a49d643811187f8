package com.dravabex.security.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dravabex.security.R;

/**
 * The app's screens' base: an AppCompatActivity that can show the security status.
 */
public class BaseActivity extends AppCompatActivity {

    /** Sets the content's background by status: 0 safe, 1 suspicious, 2 in danger. */
    protected void applySecurityStatus(int status) {
        int background = R.drawable.bg_safe;
        if (status == 1) {
            background = R.drawable.bg_suspicious;
        } else if (status == 2) {
            background = R.drawable.bg_danger;
        }
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) {
            content.setBackgroundResource(background);
        }
    }
}
