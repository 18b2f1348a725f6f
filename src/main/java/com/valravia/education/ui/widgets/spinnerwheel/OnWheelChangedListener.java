package com.valravia.education.ui.widgets.spinnerwheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positioned is changed
 * 当前滚轮信息改变接口
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current wheel position is changed
	 * @param wheel the wheel view
	 * @param oldValue the previous position
	 * @param newValue the new position
	 */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
