/*
 * Holds the ordered nav bar menu items and offers lookups that NavBarLayout uses. Items flagged
 * for the bar are drawn there, and visible unflagged ones go to the overflow popup. One status
 * listener is shared: setting it pushes it into every existing item, and later additions receive
 * it through their constructor.
 */
package com.common.lib.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavBarMenu {

    private List<NavBarMenuItem> mList = new ArrayList<NavBarMenuItem>();

    private NavBarMenuItemStatusChangedListener statusListener = null;

    /**
     * Writes the item field directly, so items added earlier pick up a listener that is set later.
     */
    public void setStatusListener(NavBarMenuItemStatusChangedListener statusListener) {
        this.statusListener = statusListener;
        for (int i = 0; i < mList.size(); ++i) {
            NavBarMenuItem item = mList.get(i);
            item.statusListener = statusListener;
        }
    }

    /**
     * Creates an enabled item with display style 0, which NavBarLayout renders as icon only.
     */
    public NavBarMenuItem addItem(int itemId, int iconResId, int titleResId, boolean isShowAsNavBar) {
        NavBarMenuItem menuItem = new NavBarMenuItem(itemId, iconResId, titleResId, 0, isShowAsNavBar, true, 0, statusListener);
        mList.add(menuItem);
        return menuItem;
    }

    /**
     * Add menu item to menu
     */
    public NavBarMenuItem addItem(int itemId, int iconResId, int titleResId, int displayStyle, boolean isShowAsNavBar) {
        // As read by NavBarLayout, display style 0 hides the title, 1 hides the icon, and any
        // other value shows both when they are set.
        NavBarMenuItem menuItem = new NavBarMenuItem(itemId, iconResId, titleResId, displayStyle, isShowAsNavBar, true, 0, statusListener);
        mList.add(menuItem);
        return menuItem;
    }

    /**
     * Returns the backing list itself, so changes to it change the menu.
     */
    public List<NavBarMenuItem> getNavBarMenuItemList() {
        return mList;
    }

    /**
     * A linear scan that returns the first match, so a later item with a duplicate id is never
     * found. Returns null when nothing matches.
     */
    public NavBarMenuItem getMenuItem(int menuItemId) {
        for (NavBarMenuItem item : mList) {
            if (item.getItemId() == menuItemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, in insertion order. NavBarLayout's showPopupMenu checks its
     * size before opening.
     */
    public List<NavBarMenuItem> getNonActionItems() {
        List<NavBarMenuItem> list = new ArrayList<NavBarMenuItem>();
        for (int i = 0; i < mList.size(); ++i) {
            NavBarMenuItem item = mList.get(i);
            if (item.isVisible() && !item.isShowAsNavBar()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The visible counterpart for bar items, also a new list in insertion order.
     */
    public List<NavBarMenuItem> getVisibleItems() {
        List<NavBarMenuItem> list = new ArrayList<NavBarMenuItem>();
        for (int i = 0; i < mList.size(); ++i) {
            NavBarMenuItem item = mList.get(i);
            if (item.isVisible() && item.isShowAsNavBar()) {
                list.add(item);
            }
        }
        return list;
    }

    public int size() {
        return mList.size();
    }
}
