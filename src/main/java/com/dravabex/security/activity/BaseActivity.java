package com.dravabex.security.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravabex.security.R;

import unnamed.SecurityStatusManager;

/**
 * The app's screens' base: an AppCompatActivity that can show the security status.
 */
public class BaseActivity extends AppCompatActivity {

    /** The plainest screen: activity_plain_screen with this title and a back button that closes it. */
    protected void showPlainScreen(int titleRes) {
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.tv_title)).setText(titleRes);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Sets the content's background by status: 0 safe, 1 suspicious, 2 in danger. */
    protected void applySecurityStatus(int status) {
        int background = R.drawable.bg_safe;
        if (status == SecurityStatusManager.STATUS_SUSPICIOUS) {
            background = R.drawable.bg_suspicious;
        } else if (status == SecurityStatusManager.STATUS_DANGER) {
            background = R.drawable.bg_danger;
        }
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) {
            content.setBackgroundResource(background);
        }
    }
}
