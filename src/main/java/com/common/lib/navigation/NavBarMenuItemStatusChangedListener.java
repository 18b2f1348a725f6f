package com.common.lib.navigation;

/**
 * Told when an item's visibility or enabled state changes.
 */
public interface NavBarMenuItemStatusChangedListener {
    void onMenuItemStatusChanged();
}
