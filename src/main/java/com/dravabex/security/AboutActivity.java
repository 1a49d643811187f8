/*
 * Puts the about title into the shared menu-page layout. Below it, it shows the app name and, on a
 * second line, the version name that the package manager reports for this app's own package. The
 * back button closes the screen.
 */
package com.dravabex.security;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.activity.BaseActivity;

/** The about screen: its title, the app's name and version, and a back button. */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_page);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.settings_about);
        // Starts empty so the version line still renders, with a blank name, if the lookup throws
        // or reports no version name.
        String version = "";
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        ((TextView) findViewById(R.id.menu_page_text))
                .setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, version));
        findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
