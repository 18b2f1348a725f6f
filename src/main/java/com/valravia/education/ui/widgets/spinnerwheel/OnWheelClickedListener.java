package com.valravia.education.ui.widgets.spinnerwheel;

/** 
 * 滚轮点击接口
 * Wheel item click listener interface.
 * <p>The onItemClicked() method is called whenever item on wheel is clicked
 */
public interface OnWheelClickedListener {
	
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
