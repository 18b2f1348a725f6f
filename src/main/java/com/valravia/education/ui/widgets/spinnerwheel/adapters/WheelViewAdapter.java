package com.valravia.education.ui.widgets.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Gets wheel item view.<br>
	 * <b>Note:</b> check (<code>convertView == null</code>) to decide
	 * to inflate new view or reuse existing one
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent group container
	 *
	 * @return the wheel item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets items count
	 *
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Get a View that displays an empty wheel item placed before the first or after
	 * the last wheel item.
	 *
	 * @param convertView the old view to reuse if possible
	 * @param parent      the parent group container
	 * @return the empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 *
	 * @param observer the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
