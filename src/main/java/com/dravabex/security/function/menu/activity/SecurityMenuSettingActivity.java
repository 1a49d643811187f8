/*
 * Builds five settings groups from fixed lists of SettingType values and hands them to
 * SecuritySettingsAdapter. Every group is opened in an ExpandableListView. When a screen started
 * with REQUEST_ADVANCED_PROTECTION returns, the adapter is asked to refresh its advanced
 * protection entry. The adapter field links these two steps: it is set in onCreate and read in
 * onActivityResult.
 */
package com.dravabex.security.function.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.SecuritySettingsAdapter;
import unnamed.SettingType;
import unnamed.SettingsGroup;
import unnamed.SettingsItem;

/**
 * The menu's settings screen: the settings groups in an expandable list, all groups open.
 */
public class SecurityMenuSettingActivity extends BaseActivity {

    /** Request code of the device-admin screens that the advanced protection switch opens. */
    public static final int REQUEST_ADVANCED_PROTECTION = 4;

    /**
     * Kept as a field so onActivityResult can reach it; it is set in onCreate, before any result
     * can come back.
     */
    private SecuritySettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_menu_setting);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.settings_title);
        findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order of adds is the order on screen; list index i is group position i for
        // expandGroup below.
        List<SettingsGroup> groups = new ArrayList<SettingsGroup>();
        groups.add(createGroup(R.string.settings_group_protection, SettingType.REAL_TIME_PROTECTION,
                SettingType.PERMISSION_ALARM, SettingType.ADVANCED_PROTECTION, SettingType.IGNORE_LIST));
        groups.add(createGroup(R.string.settings_group_privacy, SettingType.BROWSER_HISTORY,
                SettingType.SEARCH_HISTORY, SettingType.CLIPBOARD_CONTENT));
        groups.add(createGroup(R.string.settings_group_wifi, SettingType.WIFI_STRANGE, SettingType.WIFI_RISK));
        groups.add(createGroup(R.string.settings_group_notification, SettingType.ONGOING_NOTIFICATION,
                SettingType.LOCK_SCREEN_DISPLAY));
        groups.add(createGroup(R.string.settings_group_general, SettingType.LANGUAGE,
                SettingType.USER_EXPERIENCE_PROGRAM, SettingType.UPDATE, SettingType.RATE, SettingType.FEEDBACK,
                SettingType.ABOUT));

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.security_setting_list);
        adapter = new SecuritySettingsAdapter(groups, this);
        listView.setAdapter(adapter);
        // Expansion comes after setAdapter because expandGroup works on the adapter's groups; the
        // five groups give positions 0 to 4.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        // The groups stay open: a tap on a header does nothing.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list never runs its own collapse.
                return true;
            }
        });
    }

    /**
     * Each type becomes one SettingsItem, created with true, in argument order. For example, the
     * Wi-Fi group gets two items: WIFI_STRANGE, then WIFI_RISK.
     */
    private static SettingsGroup createGroup(int titleResId, SettingType... types) {
        List<SettingsItem> items = new ArrayList<SettingsItem>();
        for (SettingType type : Arrays.asList(types)) {
            items.add(new SettingsItem(type, true));
        }
        return new SettingsGroup(items, titleResId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode triggers the refresh; other request codes only reach the super call.
        if (requestCode == REQUEST_ADVANCED_PROTECTION) {
            adapter.refreshAdvancedProtection();
        }
    }
}
