/*
 * Fills the menu page layout with the ignore-list title and the packages from VirusActionHelper,
 * or an empty-list message when there are none. start builds the intent and launches it from any
 * context.
 */
package com.dravabex.security.scan.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

import java.util.List;

import unnamed.VirusActionHelper;

/** The ignore list: the packages of the threats the user chose to ignore, one a line. */
public class IgnoreListActivity extends BaseActivity {

    private static final String EXTRA_ENTRANCE = "extra_entrance";

    public static void start(Context context, int entrance) {
        Intent intent = new Intent(context, IgnoreListActivity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; from an activity, the new screen joins the caller's task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_page);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.settings_ignore_list);
        // Read once in onCreate, so later changes to the list show only when the screen is created
        // again.
        List<String> packages = VirusActionHelper.getIgnoredPackages();
        TextView listText = (TextView) findViewById(R.id.menu_page_text);
        if (packages.isEmpty()) {
            listText.setText(R.string.ignore_list_empty);
        } else {
            // For example, the packages a and b give the text "a\nb".
            listText.setText(TextUtils.join("\n", packages));
        }
        findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
