package com.common.lib.navigation;

/**
 * The screen's side of the nav bar menu, like an activity's options menu callbacks.
 */
public interface onNavBarMenuListener {
    /** Builds the menu; must not return null. */
    NavBarMenu onCreateOptionsMenu();

    /** Called just before the popup of off-bar items shows. */
    void onPrepareOptionsMenu(NavBarMenu menu);

    boolean onOptionsItemSelected(NavBarMenuItem item);
}
