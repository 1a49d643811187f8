/*
 * Sets no content view. For the "safeopen" action with a package name extra, it reports a stats
 * event and starts that package's launch activity, then finishes in every case.
 */
package com.dravabex.security.function.virusmonitor.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import unnamed.StatsReporter;
import unnamed.Statistics101Bean;

public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action != null) {
            if (action.equals("com.dravabex.security.action.notification.safeopen")) {
                String pkgName = intent.getStringExtra("extra_key_package_name");
                if (pkgName != null) {
                    Statistics101Bean bean = new Statistics101Bean();
                    bean.operateId = "vir_bom_pop";
                    bean.entrance = "1";
                    StatsReporter.reportBean(bean);
                    PackageManager pm = getPackageManager();
                    // getLaunchIntentForPackage returns null for a package that is not installed
                    // or has no launcher entry, and then nothing is opened.
                    Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                }
            }
        }
        // Runs on every path, including a null intent or an unknown action.
        finish();
    }
}
