/*
 * A two-level menu: the left list holds first-level items, and picking one reloads the right list
 * with that item's second-level items from MenuListener. newLayout builds the view and at once
 * reads the first-level list and the saved selection through the listener, so the listener must be
 * ready before the call. Each adapter keeps its own selected item, which the click listeners
 * update and getSelectResultList reports as a pair. Both lists are sized to their item count, up
 * to a cap.
 */
package com.valravia.education.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.education.teacherqa.R;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.utils.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级菜单布局
 */
public class SecondaryMenuLayout extends LinearLayout {

	public interface MenuItemModel {
		public String getDesc();
	
		public String getId();
	}

	/**
	 * getSelectedList gives the saved path as [first, second] and may be shorter; saved items are
	 * matched to list rows by getId, not by identity.
	 */
	public interface MenuListener {
	
		public List<MenuItemModel> getSelectedList();
	
		public List<MenuItemModel> getOneDataList();
	
		public List<MenuItemModel> getSecondeDataListByOne(MenuItemModel item);
	
		public void onOneMenuItemClick(int position, MenuItemModel item);
	
		public void onSecondMenuItemClick(int position, MenuItemModel item);
	}

	private Context mContext;

	private ListView mOneMenuListView;
	private ListView mSecondMenuListView;
	private OneMenuListAdapter mOneAdapter;
	private SecondMenuListAdapter mSecondAdapter;

	private MenuListener mMenuListener; //在使用本类的时候，一定要实现此接口

	private View mContentView;

	private int mDefaultListViewHeight;// 默认ListView高度

	private SecondaryMenuLayout(Context context) {
		super(context);
	}

	/**
	 * The constructor is private so the listener is set before init, which calls it at once;
	 * setMenuListener afterwards affects only later clicks, not the lists already loaded.
	 */
	public static SecondaryMenuLayout newLayout(Context context, MenuListener menuListener) {
		SecondaryMenuLayout layout = new SecondaryMenuLayout(context);
		layout.mContext = context;
		layout.mMenuListener = menuListener;

		layout.init();
		return layout;
	}

	private void init() {

		mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_secondary_menu, null);
		mOneMenuListView = (ListView) mContentView.findViewById(R.id.listview1);
		mSecondMenuListView = (ListView) mContentView.findViewById(R.id.listview2);
		// Caps each list at 40% of the window height, e.g. 768 px on a 1920 px-high display.
		mDefaultListViewHeight = (int) (DipPixUtil.getWindowDiaplay(mContext).getHeight() * 0.4);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		addView(mContentView, layoutParams);

		setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(com.comon.lib.dialog.R.color.transparent)));

		mOneAdapter = new OneMenuListAdapter(mContext);
		mSecondAdapter = new SecondMenuListAdapter(mContext);

		mOneMenuListView.setAdapter(mOneAdapter);
		mSecondMenuListView.setAdapter(mSecondAdapter);

		initListSelection();
	}

	private void initListSelection() {

		List<MenuItemModel> oneList = mMenuListener.getOneDataList();
		mOneAdapter.setData(oneList);
		mOneAdapter.notifyDataSetChanged();

		List<MenuItemModel> list = mMenuListener.getSelectedList();

		// With at least one saved item, the first-level selection is the saved one, scrolled into
		// view when its id appears in the list; otherwise the first item of oneList is used, so an
		// empty oneList throws here.
		MenuItemModel one_select = null;
		int actualSize = list.size();
		if (actualSize >= 1) {
			one_select = list.get(0);
			int visible_size = mOneAdapter.getData().size();
			for (int i = 0; i < visible_size; i++) {
				MenuItemModel menuItem = mOneAdapter.getData().get(i);
				if (menuItem.getId().equals(one_select.getId())) {
					mOneMenuListView.setSelection(i);
					break;
				}
			}
		} else {
			one_select = oneList.get(0);
		}

		// The right list always shows the children of the chosen first-level item, even when no
		// second-level selection was saved.
		List<MenuItemModel> secondList = mMenuListener.getSecondeDataListByOne(one_select);

		mSecondAdapter.setData(secondList);
		mSecondAdapter.notifyDataSetChanged();

		MenuItemModel second_select = null;
		// A second-level selection is restored only when the saved list has two or more entries;
		// otherwise the right list starts with nothing highlighted.
		if (actualSize >= 2) {
			second_select = list.get(1);
			int visible_size = mSecondAdapter.getData().size();
			for (int i = 0; i < visible_size; i++) {
				MenuItemModel menuItem = mSecondAdapter.getData().get(i);
				if (menuItem.getId().equals(second_select.getId())) {
					mSecondMenuListView.setSelection(i);
					break;
				}
			}
		}

		// The saved items are stored in the adapters and the lists redrawn, so rows whose id
		// matches get the highlight; the saved object is kept even when no row matches.
		if (one_select != null) {
			mOneAdapter.setSelectItem(one_select);
			mOneAdapter.notifyDataSetChanged();
		}

		if (second_select != null) {
			mSecondAdapter.setSelectItem(second_select);
			mSecondAdapter.notifyDataSetChanged();
		}

		updateListViewHeight(mOneMenuListView, mOneAdapter.getData().size());
		updateListViewHeight(mSecondMenuListView, mSecondAdapter.getData().size());
	}

	/**
	 * Always two entries, first-level then second-level; either may be null, e.g. the second when
	 * no second-level item was saved or clicked.
	 */
	public List<MenuItemModel> getSelectResultList() {
		List<MenuItemModel> result = new ArrayList<SecondaryMenuLayout.MenuItemModel>();
		result.add(mOneAdapter.getSelectItem());
		result.add(mSecondAdapter.getSelectItem());
		return result;
	}

	public void updateListViewHeight(ListView lv, int itemCount) {

		// Uses 50 dp per row, capped: at density 3 that is 150 px, so 6 rows give 900 px, which is
		// cut to 768 px on a 1920 px display.
		int listViewHeight = DipPixUtil.dip2px(mContext, 50) * itemCount;

		if (listViewHeight > mDefaultListViewHeight) {
			listViewHeight = mDefaultListViewHeight;
		}

		// The params object is changed in place, so the new height applies at the list's next
		// layout pass.
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = listViewHeight;
	}

	private OnClickListener mOneMenuItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Rows carry their position under R.id.position and the item in the view's default
			// tag; the listener is told first, then the highlight and the right list are
			// refreshed.
			Integer position = (Integer) v.getTag(R.id.position);
			MenuItemModel item = (MenuItemModel) v.getTag();

			mMenuListener.onOneMenuItemClick(position, item);

			mOneAdapter.setSelectItem(item);
			mOneAdapter.notifyDataSetChanged();

			// The second-level selection is not cleared, so a row in the new list stays
			// highlighted if it shares the old selection's id.
			mSecondAdapter.setData(mMenuListener.getSecondeDataListByOne(item));
			mSecondAdapter.notifyDataSetChanged();
			updateListViewHeight(mSecondMenuListView, mSecondAdapter.getData().size());
		}
	};

	private OnClickListener mSecondMenuItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Integer position = (Integer) v.getTag(R.id.position);
			MenuItemModel item = (MenuItemModel) v.getTag();

			mMenuListener.onSecondMenuItemClick(position, item);

			mSecondAdapter.setSelectItem(item);
			mSecondAdapter.notifyDataSetChanged();

		}
	};

	class OneMenuListAdapter extends AbstractAdapter<MenuItemModel> {

		private MenuItemModel mSelectItem;

		public OneMenuListAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutId() {
			return R.layout.layout_one_selection_menu_list_item;
		}

		@Override
		public void initView(int position, View view, MenuItemModel item) {

			TextView menuItemTextView = (TextView) view.findViewById(R.id.layout_one_selection_menu_list_item_name_textView);
			menuItemTextView.setText(item.getDesc());

			view.setTag(R.id.position, position);
			view.setOnClickListener(mOneMenuItemClickListener); //item点击监听

			// With no selection yet, the item bound at position 0 becomes the selected one, giving
			// the first list a highlight once drawn.
			if (mSelectItem == null) {
				if (position == 0) {
					mSelectItem = item;
				}
			}

			if (item.getId().equals(mSelectItem.getId())) {
				view.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(
						com.common.lib.nav_bar.R.color.blue)));
				menuItemTextView.setTextColor(mContext.getResources().getColor(com.common.lib.nav_bar.R.color.white));
			} else {
				view.setBackgroundDrawable(new ColorDrawable(mContext.getResources()
						.getColor(com.common.lib.nav_bar.R.color.white)));
				menuItemTextView.setTextColor(mContext.getResources().getColor(R.color.text_heavy));
			}

		}

		public MenuItemModel getSelectItem() {
			return mSelectItem;
		}

		public void setSelectItem(MenuItemModel selectItem) {

			mSelectItem = selectItem;
		}
	}

	class SecondMenuListAdapter extends AbstractAdapter<MenuItemModel> {

		private MenuItemModel mSelectItem;

		public SecondMenuListAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutId() {
			return R.layout.layout_second_selection_menu_list_item;
		}

		@Override
		public void initView(int position, View view, MenuItemModel item) {

			TextView menuItemTextView = (TextView) view.findViewById(R.id.layout_second_selection_menu_list_item_name_textView);
			menuItemTextView.setText(item.getDesc());
			view.setTag(R.id.position, position);
			view.setOnClickListener(mSecondMenuItemClickListener);

			// Unlike the first list there is no fallback: with no selection every row gets the
			// plain colors.
			if (mSelectItem != null) {

				if (item.getId().equals(mSelectItem.getId())) {
					view.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(
							com.common.lib.nav_bar.R.color.blue)));
					menuItemTextView.setTextColor(mContext.getResources().getColor(com.common.lib.nav_bar.R.color.white));
				} else {
					view.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.bg_heavy)));
					menuItemTextView.setTextColor(mContext.getResources().getColor(R.color.text_heavy));
				}
			} else {
				view.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.bg_heavy)));
				menuItemTextView.setTextColor(mContext.getResources().getColor(R.color.text_heavy));
			}

		}

		public MenuItemModel getSelectItem() {
			return mSelectItem;
		}

		public void setSelectItem(MenuItemModel selectItem) {

			mSelectItem = selectItem;
		}
	}

	public void setMenuListener(MenuListener listener) {
		this.mMenuListener = listener;
	}

}
