/*
 * Shows the menu page layout titled with the language setting; the back button finishes it.
 * createIntent builds the explicit intent that opens this screen and carries an entrance code.
 */
package com.dravabex.security.language.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

/** The language settings screen: its title and a back button. */
public class LanguageSettingActivity extends BaseActivity {

    private static final String EXTRA_ENTRANCE = "extra_entrance";

    /**
     * The intent names this class directly. The entrance is stored as an int under EXTRA_ENTRANCE.
     */
    public static Intent createIntent(Context context, int entrance) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_page);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.settings_language);
        findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
