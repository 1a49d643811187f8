package com.dravabex.security.function.applock.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of lockable apps.
 */
public class LockerGroup {
    private final List<LockerItem> items;

    public LockerGroup(List<LockerItem> items) {
        this.items = items;
    }

    /** A copy, so a caller may sort and prune it without changing the group. */
    public List<LockerItem> getItems() {
        return new ArrayList<LockerItem>(items);
    }
}
