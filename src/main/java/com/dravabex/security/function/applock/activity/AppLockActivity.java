/*
 * Lists the locked apps by name. It asks LockerManager for the locked package names and turns each
 * into its application label through the package manager. When the list is empty, an empty-state
 * view takes its place. The title bar's back tap closes the screen.
 */
package com.dravabex.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravabex.security.R;
import com.dravabex.security.common.ui.BaseRightTitle;
import com.dravabex.security.privacy.PrivacyGuardActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LockerManager;

/**
 * The app-lock screen: the apps now locked.
 */
public class AppLockActivity extends PrivacyGuardActivity {
    private static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";
    private static final String EXTRA_FIRST_SETUP = "extra_first_setup";

    /** Set by the menu: whether the screen is entered from the intruder entry. */
    public static boolean fromIntruderEntry = false;

    /**
     * Packs both booleans as extras. A context that is not an Activity, such as a service or the
     * application, has no task of its own to start into, so FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static Intent newIntent(Context context, boolean fromNotification, boolean firstSetup) {
        Intent intent = new Intent(context, AppLockActivity.class);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        intent.putExtra(EXTRA_FIRST_SETUP, firstSetup);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock);
        BaseRightTitle titleBar = (BaseRightTitle) findViewById(R.id.applock_title);
        titleBar.setBackText(R.string.activity_applock_title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.menu_setting_title));
        titleBar.setOnBackClickListener(new BaseRightTitle.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<String>();
        // Labels follow the order getLockedPackages returns. A package that no longer resolves is
        // skipped, so the list can be shorter than the locked set.
        for (String pkg : LockerManager.getInstance().getLockedPackages()) {
            try {
                // The flags value 0 asks for the basic ApplicationInfo only; String.valueOf turns
                // the CharSequence label into a String.
                labels.add(String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0))));
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it was locked
            }
        }
        ListView listView = (ListView) findViewById(R.id.applock_locked_list);
        // With an empty label list, the ListView hides itself and shows applock_locked_empty
        // instead.
        listView.setEmptyView(findViewById(R.id.applock_locked_empty));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }
}
