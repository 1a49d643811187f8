package com.dravabex.security.function.applock.model.bean;

import android.content.ComponentName;

/**
 * One lockable app: its launcher component, its label and whether it is selected.
 */
public class LockerItem {
    public ComponentName componentName;
    public boolean selected;
    private final String title;

    public LockerItem(ComponentName componentName, String title) {
        this.componentName = componentName;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return componentName.getPackageName();
    }
}
