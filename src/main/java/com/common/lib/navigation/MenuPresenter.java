package com.common.lib.navigation;

/**
 * Presents a NavBarMenu (the popup of off-bar items) and reports back through its Callback.
 */
public interface MenuPresenter {

    interface Callback {
        /** The popup closed. */
        void onCloseMenu(NavBarMenu menu, boolean allMenusAreClosing);

        /** A row of the popup was tapped. */
        void onClickMenuItem(NavBarMenu menu, NavBarMenuItem menuItem);
    }
}
