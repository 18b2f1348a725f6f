package com.common.lib.navigation;

import android.view.View;

/**
 * One item of a NavBarMenu. Display style 0 shows the icon only, 1 the title only, 2 both.
 * The status listener is the one the bar hands to its menu.
 */
public class NavBarMenuItem {

    private int itemId;
    private int icon;
    private int title;
    private int displayStyle;
    private boolean showAsNavBar;
    private boolean enable;
    /** View.VISIBLE, View.INVISIBLE or View.GONE; only VISIBLE items are shown. */
    private int visibility;

    NavBarMenuItemStatusChangedListener statusListener;

    public NavBarMenuItem(int itemId, int icon, int title, int displayStyle, boolean showAsNavBar,
            boolean enable, int visibility, NavBarMenuItemStatusChangedListener statusListener) {
        this.itemId = itemId;
        this.icon = icon;
        this.title = title;
        this.displayStyle = displayStyle;
        this.showAsNavBar = showAsNavBar;
        this.enable = enable;
        this.visibility = visibility;
        this.statusListener = statusListener;
    }

    public int getItemId() {
        return itemId;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public boolean isShowAsNavBar() {
        return showAsNavBar;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isVisible() {
        return visibility == View.VISIBLE;
    }
}
