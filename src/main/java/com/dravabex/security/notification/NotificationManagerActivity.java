/*
 * Keeps two parallel lists: apps holds the AppInfo objects and the ArrayAdapter holds their
 * labels, row for row. Loading goes through RecommendNotificationManager.loadAppList with this
 * activity as the listener. onAppsLoaded then refills both lists and checks each row from
 * AppInfo.selected. A tap flips selected, updates the row and saves or removes that one package.
 * The activity stays on the event bus from onCreate to onDestroy, and each
 * NotificationAppsChangedEvent starts a fresh load.
 */
package com.dravabex.security.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;
import com.dravabex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppInfo;
import unnamed.NotificationAppsChangedEvent;
import unnamed.OnAppListLoadedListener;
import unnamed.RecommendNotificationManager;

/**
 * Lists the launchable apps, chosen ones first; a tap chooses or drops an app and stores it. The
 * list is loaded again whenever the stored choice changes.
 */
public class NotificationManagerActivity extends BaseActivity implements OnAppListLoadedListener {
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Same order as the adapter rows, so a click position indexes both.
     */
    private final List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.lv_notification_apps);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the first onAppsLoaded the list has no rows, so no click can arrive with
                // an index out of range.
                AppInfo app = apps.get(position);
                app.selected = !app.selected;
                // The row's check mirrors the new value, so the list and the model agree.
                listView.setItemChecked(position, app.selected);
                if (app.selected) {
                    // Only the tapped package is passed, as a one-element list.
                    RecommendNotificationManager.getInstance().saveNotificationApps(Collections.singletonList(app.packageName));
                } else {
                    RecommendNotificationManager.getInstance().removeNotificationApp(app.packageName);
                }
            }
        });
        // Paired with the unregister in onDestroy; without that pairing, the bus would keep
        // delivering events to a destroyed activity.
        SecurityApplication.getEventBus().register(this);
        RecommendNotificationManager.getInstance().loadAppList(this);
    }

    @Override
    protected void onDestroy() {
        SecurityApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The onEventMainThread name is the event bus convention for delivery on the main thread,
     * where the list views may be touched.
     */
    public void onEventMainThread(NotificationAppsChangedEvent event) {
        RecommendNotificationManager.getInstance().loadAppList(this);
    }

    @Override
    public void onAppsLoaded(List<AppInfo> loaded) {
        // A load that finishes after finish() has been called is dropped, so a closing screen is
        // not refilled.
        if (isFinishing()) {
            return;
        }
        // Clearing first makes a reload replace the rows instead of appending to them.
        apps.clear();
        apps.addAll(loaded);
        adapter.clear();
        for (AppInfo app : apps) {
            adapter.add(app.label);
        }
        // Checks are set after the rows exist, because setItemChecked works by position. For
        // example, three apps with only the second selected leave row 1 checked and rows 0 and 2
        // clear.
        for (int i = 0; i < apps.size(); i++) {
            listView.setItemChecked(i, apps.get(i).selected);
        }
    }
}
