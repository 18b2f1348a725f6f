package com.common.lib.navigation;

/**
 * Told when the nav bar's popup menu closes.
 */
public interface OnDismissListener {
    void onDismiss(NavBarLayout navBarLayout);
}
