/*
 * show() reloads mItems from the menu given to setNavBarMenu. It builds the ListPopupWindow on the
 * first call and reuses it after that, then anchors it to the current anchor and sizes it to its
 * widest row. MenuAdapter draws from the same mItems, so the position a tap reports indexes the
 * item shown in that row. onDismiss reports onCloseMenu whenever the popup closes. In onItemClick
 * the popup is dismissed before onClickMenuItem is sent. setNavBarMenu has to be called before
 * show(), or the popup opens with no rows.
 */
package com.common.lib.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.lib.nav_bar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup list of a menu's visible off-bar items, dropped down from the anchor (the "more"
 * item). A tap closes it and reports the item to the callback.
 */
public class MenuPopupHelper implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    private Context mContext;
    private View mAnchorView;
    private ListPopupWindow mPopup;
    private MenuPresenter.Callback mCallback;
    private NavBarMenu mMenu;
    /**
     * Shared by the adapter and onItemClick and refilled only by updateMenuView, so the drawn rows
     * and the tapped positions stay in step.
     */
    private List<NavBarMenuItem> mItems = new ArrayList<NavBarMenuItem>();
    private MenuAdapter mAdapter = new MenuAdapter();

    public MenuPopupHelper(Context context, View anchorView) {
        mContext = context;
        mAnchorView = anchorView;
    }

    public void setCallback(MenuPresenter.Callback callback) {
        mCallback = callback;
    }

    public void setAnchorView(View anchor) {
        mAnchorView = anchor;
        // Only a popup that already exists needs the new anchor now, because show() sets the
        // anchor again on every call.
        if (mPopup != null) {
            mPopup.setAnchorView(anchor);
        }
    }

    public void setNavBarMenu(NavBarMenu menu) {
        mMenu = menu;
    }

    /**
     * Reloads the rows from the menu's visible off-bar items.
     */
    public void updateMenuView(boolean cleared) {
        mItems.clear();
        // With no menu set the list stays empty and the popup shows no rows.
        if (mMenu != null) {
            mItems.addAll(mMenu.getNonActionItems());
        }
        mAdapter.notifyDataSetChanged();
    }

    public void show() {
        // Picks up changes made in onPrepareOptionsMenu.
        updateMenuView(false);
        // The popup and its listeners are created once, on the first show, and reused after that.
        if (mPopup == null) {
            mPopup = new ListPopupWindow(mContext);
            mPopup.setAdapter(mAdapter);
            mPopup.setModal(true);
            mPopup.setOnItemClickListener(this);
            mPopup.setOnDismissListener(this);
            mPopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.navbar_list_menu_background));
        }
        mPopup.setAnchorView(mAnchorView);
        // Measured on every show because the rows may have changed since the popup was last open.
        mPopup.setContentWidth(measureContentWidth());
        mPopup.show();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavBarMenuItem item = mItems.get(position);
        dismiss();
        if (mCallback != null) {
            mCallback.onClickMenuItem(mMenu, item);
        }
    }

    @Override
    public void onDismiss() {
        if (mCallback != null) {
            // Runs on every close, including the one onItemClick triggers, so a row tap also ends
            // in onCloseMenu.
            mCallback.onCloseMenu(mMenu, true);
        }
    }

    /**
     * The widest row, at most navbar_config_prefDialogWidth.
     */
    private int measureContentWidth() {
        int maxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.navbar_config_prefDialogWidth);
        // UNSPECIFIED lets each row report its natural width, with no parent limit squeezing it.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No convertView is passed, so every row is inflated anew, once per item on each show.
            View row = mAdapter.getView(i, null, null);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        // Rows of 180px and 260px with a 240px cap give 240. An empty list gives 0.
        return Math.min(width, maxWidth);
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public NavBarMenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the item's own id, not its position.
            return mItems.get(position).getItemId();
        }

        @Override
        public boolean isEnabled(int position) {
            // The ListView delivers no clicks for disabled rows, so onItemClick never receives
            // them.
            return mItems.get(position).isEnable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so the code below must reset every field it sets.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_navbar_popup_menu_item_layout, parent, false);
            }
            NavBarMenuItem item = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            // An icon id of 0 or below hides the ImageView, so a row without an icon keeps no
            // space for one.
            if (item.getIcon() > 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.getIcon());
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            // A title of 0 means none. setText(null) clears any text a recycled row still shows.
            if (item.getTitle() != 0) {
                title.setText(item.getTitle());
            } else {
                title.setText(null);
            }
            // Disabled rows are dimmed and take no taps (isEnabled).
            convertView.setAlpha(item.isEnable() ? 1f : 0.4f);
            return convertView;
        }
    }
}
