/*
 * A navigation bar view built from layout_navbar, with setters for the home icon, title, subtitle,
 * height, background and custom views. Menu actions come from an onNavBarMenuListener, whose
 * onCreateOptionsMenu supplies a NavBarMenu. Items flagged for the bar are inflated into the
 * action container. When any item is not flagged, a synthetic more item is appended, and clicking
 * it opens a MenuPopupHelper listing those items. Every item status change clears the action
 * container and rebuilds it through initMenu. Popup clicks and dismissal come back through the
 * MenuPresenter.Callback methods.
 */
package com.common.lib.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.nav_bar.R;

/**
 * Acts as the popup's callback, so overflow clicks reach the same listener as bar items.
 */
public class NavBarLayout extends FrameLayout implements MenuPresenter.Callback {
    private static final String TAG = NavBarLayout.class.getSimpleName();
    /**
     * Root inflated from layout_navbar; it is the only child added here, and every view lookup in
     * this class goes through it.
     */
    private View contextView;
    /**
     * Pixel height given to each action item when it is added to the action container.
     */
    private int mNavBarItemSize;

    /**
     * Null when no listener is set or before the listener has supplied a menu; onLayout uses that
     * state as its cue to build the menu.
     */
    private NavBarMenu menu;
    private OnDismissListener mDismissListener;
    private onNavBarMenuListener navBarMenuListener;

    /**
     * The action container is emptied on both paths because initMenu only appends views. A
     * non-null listener must return a non-null menu, or setStatusListener throws.
     */
    public void setNavBarMenuListener(onNavBarMenuListener navBarMenuListener) {
        this.navBarMenuListener = navBarMenuListener;
        if (navBarMenuListener == null) {
            menu = null;
            ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
        } else {
            menu = navBarMenuListener.onCreateOptionsMenu();
            menu.setStatusListener(statusChangedListener);
            ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
            initMenu();
        }
    }

    public NavBarMenuItem getMenuItem(int id) {
        return menu != null ? menu.getMenuItem(id) : null;
    }

    /**
     * Clears the menu and action views, hides the subtitle, hides the home icon and drops its
     * listener, and removes custom views. The title is set to null.
     */
    public void resetLayout() {
        setNavBarMenuListener(null);
        setTitle(0);
        setSubTitle(0);
        setHomeIcon(0, null);
        removeCustomView();
    }

    public NavBarLayout(Context context) {
        this(context, null);
    }

    public NavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the xml root's layout attributes are dropped and addView
        // supplies default FrameLayout params.
        contextView = LayoutInflater.from(context).inflate(R.layout.layout_navbar, null);
        // The home icon stays hidden until a setter supplies a nonzero icon.
        hideHomeButton();
        addView(contextView);
        mNavBarItemSize = getResources().getDimensionPixelSize(R.dimen.navbar_size);
    }

    public void setNavBarBackgroundResource(int resId) {
        contextView.setBackgroundResource(resId);
    }

    /**
     * Takes a color value, not a resource id, and wraps it in a ColorDrawable.
     */
    public void setNavBarBackgroundDrawable(int color) {
        contextView.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Applies the same pixel height to the home, title-area and action containers. Each
     * LayoutParams is read, changed and set back so that the view is laid out again.
     */
    public void setHight(int height) {
        ViewGroup.LayoutParams params = contextView.findViewById(R.id.layout_nav_bar_home).getLayoutParams();
        params.height = height;
        contextView.findViewById(R.id.layout_nav_bar_home).setLayoutParams(params);
        params = contextView.findViewById(R.id.layout_nav_bar_title_area).getLayoutParams();
        params.height = height;
        contextView.findViewById(R.id.layout_nav_bar_title_area).setLayoutParams(params);
        params = contextView.findViewById(R.id.layout_nav_bar_action).getLayoutParams();
        params.height = height;
        contextView.findViewById( R.id.layout_nav_bar_action).setLayoutParams(params);
    }

    public void showHomeButton() {
        contextView.findViewById(R.id.nav_bar_icon).setVisibility(View.VISIBLE);
    }

    public void hideHomeButton() {
        contextView.findViewById(R.id.nav_bar_icon).setVisibility(View.GONE);
    }

    /**
     * Shows the back arrow and finishes the given activity when it is tapped.
     */
    public void setHomeAsUp(final Activity context) {
        setHomeIcon(R.drawable.icon_navbar_back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    public void setHomeBackListener(final OnClickListener listener) {
        setHomeIcon(R.drawable.icon_navbar_back, listener);
        contextView.findViewById(R.id.nav_bar_icon).setOnClickListener(listener);
    }

    /**
     * A nonzero id shows the icon, sets the image and stores the id as the view's tag, leaving any
     * earlier click listener in place. An id of 0 hides the icon and removes its listener.
     */
    public void setHomeIcon(int resId) {
        if (resId != 0) {
            showHomeButton();
        } else {
            hideHomeButton();
            contextView.findViewById(R.id.nav_bar_icon).setOnClickListener(null);
        }
        if (resId != 0) {
            ((ImageView) contextView.findViewById(R.id.nav_bar_icon)).setTag(resId);
            ((ImageView) contextView.findViewById(R.id.nav_bar_icon)).setImageResource(resId);
        }
    }

    /**
     * Same as the one-argument form, except that a nonzero id also installs the given click
     * listener.
     */
    public void setHomeIcon(int resId, OnClickListener listener) {
        if (resId != 0) {
            showHomeButton();
            contextView.findViewById(R.id.nav_bar_icon).setOnClickListener(listener);
        } else {
            hideHomeButton();
            contextView.findViewById(R.id.nav_bar_icon).setOnClickListener(null);
        }
        if (resId != 0) {
            ((ImageView) contextView.findViewById(R.id.nav_bar_icon)).setTag(resId);
            ((ImageView) contextView.findViewById(R.id.nav_bar_icon)).setImageResource(resId);
        }
    }

    public void setTitle(int resId) {
        // 0 clears the title
        setTitle(resId != 0 ? contextView.getResources().getString(resId) : null);
    }

    public void setTitleListener(OnClickListener listener) {
        ((TextView) contextView.findViewById(R.id.nav_bar_title)).setOnClickListener(listener);
    }

    public void setTitle(String title) {
        ((TextView) contextView.findViewById(R.id.nav_bar_title)).setText(title);
        if (TextUtils.isEmpty(title)) {
        } else {
        }
    }

    public void setTitleColor(int color) {
        ((TextView) contextView.findViewById(R.id.nav_bar_title)).setTextColor(color);
    }

    /**
     * The size is in raw pixels, not sp.
     */
    public void setTitleSize(float pixelSize) {
        ((TextView) contextView.findViewById(R.id.nav_bar_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
    }

    /**
     * The cast requires the title's parent to be a RelativeLayout; otherwise a ClassCastException
     * is thrown.
     */
    public void setTitleTop(int margin) {
        TextView mTitle = (TextView) contextView.findViewById(R.id.nav_bar_title);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
        param.topMargin = margin;
        mTitle.setLayoutParams(param);
    }

    public void setSubTitle(int resId) {
        // 0 hides the subtitle
        setSubTitle(resId != 0 ? contextView.getResources().getString(resId) : null);
    }

    /**
     * Null or empty text hides the subtitle and leaves its old text unchanged; any other text
     * shows it.
     */
    public void setSubTitle(String subTitle) {
        TextView textView = (TextView) contextView.findViewById(R.id.nav_bar_subtitle);
        if (TextUtils.isEmpty(subTitle)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(subTitle);
        }
    }

    /**
     * Adding 0.5 rounds to the nearest pixel instead of truncating: 3 dp at density 1.5 gives 4.5
     * + 0.5 = 5.
     */
    static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setSubTitleColor(int color) {
        ((TextView) contextView.findViewById(R.id.nav_bar_subtitle)).setTextColor(color);
    }

    public void addCustomView(View view) {
        ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_custom)).addView(view);
    }

    public void addCustomView(View view, LinearLayout.LayoutParams layoutParams) {
        ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_custom)).addView(view, layoutParams);
    }

    public void removeCustomView() {
        ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_custom)).removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Builds the menu on a layout pass where a listener exists but no menu does, with the same
        // steps as setNavBarMenuListener.
        if (navBarMenuListener != null && menu == null) {
            menu = navBarMenuListener.onCreateOptionsMenu();
            menu.setStatusListener(statusChangedListener);
            ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
            initMenu();
        }
    }

    /**
     * Read only inside addItem, so a change affects only items added by the next rebuild.
     */
    private boolean itemBgToBlue = false;

    public void setItemBackgroundToBlue(boolean setToBlue) {
        itemBgToBlue = setToBlue;
    }

    /**
     * Inflates one action view for an item flagged for the bar and appends it to the action
     * container. Both the view and its icon are tagged with the item so that the click listeners
     * can recover it.
     */
    private void addItem(NavBarMenuItem item) {
        if (item.isShowAsNavBar()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_navbar_active_item,
                    null);
            if (itemBgToBlue) {
                view.setBackgroundResource(R.drawable.nav_bar_item_background_for_blue);
            }
            ImageView button = (ImageView) view.findViewById(R.id.nav_bar_action_visiable_item);
            // The icon is hidden when there is none or when display style is 1. For example, the
            // more item has style 2 and a positive icon, so its icon shows.
            if (item.getIcon() <= 0 || item.getDisplayStyle() == 1) {
                button.setVisibility(View.GONE);
            }
            TextView text = (TextView) view.findViewById(R.id.nav_bar_action_visiable_item_text);
            // The text is hidden when the title is 0 or display style is 0. The more item has
            // title 0, so it shows only its icon.
            if (item.getTitle() == 0 || item.getDisplayStyle() == 0) {
                text.setText(null);
                text.setVisibility(View.GONE);
            } else {
                text.setText(item.getTitle());
                // Text shown alone gets 8 dp of padding on both sides; text next to an icon gets
                // padding only on the right.
                if (button.getVisibility() == View.GONE) {
                    text.setPadding(dip2px(getContext(), 8), 0, dip2px(getContext(), 8), 0);
                } else {
                    text.setPadding(0, 0, dip2px(getContext(), 8), 0);
                }
            }
            if (item.isEnable()) {
                view.setOnClickListener(clickListener);
                button.setImageResource(item.getIcon());
            } else {
                // A disabled item gets no click listener. Its icon is replaced by the bitmap
                // BitmapRGBHandler builds from the icon resource and these colors.
                int textcolor = button.getContext().getResources().getColor(R.color.navbar_grey_light);
                Bitmap bitmap = BitmapRGBHandler.handleRGB(getContext(), item.getIcon(), 0xffffff, textcolor, getResources().getColor(R.color.navbar_theme_transparent_color));
                view.setOnClickListener(null);
                button.setImageBitmap(bitmap);
            }
            view.setTag(item);
            button.setTag(item);
            view.setOnLongClickListener(longClickListener);
            // Only the first more item creates the popup. Later rebuilds inflate a new more view,
            // and setAnchorView moves the existing popup onto it.
            if (item.getItemId() == R.id.navbar_more_id) {
                initPopupMenu(view);
                if (mPopup != null) {
                    mPopup.setAnchorView(view);
                }
            }
            ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, mNavBarItemSize);
        }
    }

    public void setOnDismissListener(OnDismissListener l) {
        mDismissListener = l;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Only appends views, so callers empty the action container first. The more item always comes
     * after the bar items.
     */
    private void initMenu() {
        boolean haveNonActionItems = existListMenu();
        for (final NavBarMenuItem item : menu.getNavBarMenuItemList()) {
            // Visibility is checked only here; addItem re-checks only the bar flag.
            if (item.isShowAsNavBar() && item.isVisible()) {
                addItem(item);
            }
        }
        // existListMenu ignores visibility, so hidden non-bar items still add the more item.
        // showPopupMenu then finds nothing visible and does nothing.
        if (haveNonActionItems) {
            // Created fresh on each rebuild, with no title, display style 2 and the bar flag set.
            // It is not added to the menu's list, so getMenuItem never returns it.
            NavBarMenuItem moreItem = new NavBarMenuItem(R.id.navbar_more_id, R.drawable.icon_navbar_more_menu, 0, 2, true, true, 0, statusChangedListener);
            addItem(moreItem);
        }
    }

    private boolean existListMenu() {
        boolean existListMenu = false;
        for (NavBarMenuItem item : menu.getNavBarMenuItemList()) {
            if (!item.isShowAsNavBar()) {
                existListMenu = true;
                break;
            }
        }
        return existListMenu;
    }

    /**
     * Shows the item's title as a toast. Returning true consumes the long press even when there is
     * no title, so no click follows it.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            NavBarMenuItem item = (NavBarMenuItem) v.getTag();
            if (item != null && item.getTitle() != 0) {
                Toast.makeText(getContext(), getContext().getResources().getString(item.getTitle()), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Attached only to enabled items. The more item opens the popup, and any other item is
     * forwarded to the listener.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            NavBarMenuItem item = (NavBarMenuItem) v.getTag();
            if (item.getItemId() == R.id.navbar_more_id) {
                showPopupMenu();
            } else if (navBarMenuListener != null) {
                navBarMenuListener.onOptionsItemSelected(item);
            }
        }
    };

    @Override
    public void onCloseMenu(NavBarMenu menu, boolean allMenusAreClosing) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
    }

    @Override
    public void onClickMenuItem(NavBarMenu menu, NavBarMenuItem menuItem) {
        if (navBarMenuListener != null) {
            navBarMenuListener.onOptionsItemSelected(menuItem);
        }
    }

    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopup == null ? false : mPopup.isShowing();
    }

    /**
     * Created by the first more item and kept afterwards, including through resetLayout and menu
     * rebuilds.
     */
    private MenuPopupHelper mPopup;

    public void initPopupMenu(View anchor) {
        if (mPopup == null) {
            mPopup = new MenuPopupHelper(getContext(), anchor);
            mPopup.setCallback(this);
        }
    }

    /**
     * Does nothing until a more item has created the popup, and also when there is no menu or no
     * visible non-bar item. The menu is bound and the view refreshed before onPrepareOptionsMenu
     * runs, and only then is the popup shown.
     */
    public void showPopupMenu() {
        if (mPopup != null && menu != null && menu.getNonActionItems().size() > 0) {
            mPopup.setNavBarMenu(menu);
            mPopup.updateMenuView(true);
            if (navBarMenuListener != null) {
                navBarMenuListener.onPrepareOptionsMenu(menu);
            }
            mPopup.show();
        }
    }

    /**
     * Given to the menu and the more item. Any status change discards all action views and
     * rebuilds them from the current menu state.
     */
    private NavBarMenuItemStatusChangedListener statusChangedListener = new NavBarMenuItemStatusChangedListener() {

        @Override
        public void onMenuItemStatusChanged() {
            ((LinearLayout) contextView.findViewById(R.id.layout_nav_bar_action)).removeAllViews();
            initMenu();
        }
    };
}
