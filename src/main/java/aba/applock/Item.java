/*
 * Holds one row of the app list: its parent flag, label and ResolveInfo are fixed at construction,
 * and only the lock state can change afterwards.
 */
package aba.applock;

import android.content.pm.ResolveInfo;

/**
 * One row of the app list: a section header (parent) or an app with its lock state.
 */
public class Item {
    private final boolean parent;
    private final String name;
    private final ResolveInfo info;
    private boolean checked;

    /**
     * No argument is checked here, so a header row may carry a null ResolveInfo.
     */
    public Item(boolean parent, String name, ResolveInfo info, boolean checked) {
        this.parent = parent;
        this.name = name;
        this.info = info;
        this.checked = checked;
    }

    public boolean isParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public ResolveInfo getInfo() {
        return info;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
