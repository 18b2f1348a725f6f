/*
 * A button that shows a per-second countdown above its own label. startUp writes the remaining
 * seconds and the label, then posts itself as a Runnable every 1000 ms. Each run decrements the
 * count until zero restores the label, and cancelTimedown stops it early. Clicks reach only
 * TimeDownButtonListener.onClick, so the listener decides when to call startUp.
 */
package com.valravia.education.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valravia.education.teacherqa.R;

/**
 * 自带倒计时的button
 */

public class TimeDownButton extends Button implements Runnable, View.OnClickListener {
	public interface TimeDownButtonListener {
		public void onShouldTimedown(View v);
		public void onFinisedTimedown(View v, boolean isCancelled);
		public void onClick(View v);
	}
	
	private boolean mIsTimeDown;
	private int mTimeVal;
	
	private TimeDownButtonListener mListener;
	
	private String mSourceText;
	
	private boolean isCancled = false;
	
	public TimeDownButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public TimeDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public TimeDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}
	
	/**
	 * Only the first text ever set, which may be one set during construction, becomes the label;
	 * the countdown texts later passed through here do not replace it, while setMainText does.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {		
		super.setText(text, type);
		if (mSourceText == null) {
			mSourceText = new String(text.toString());
		}
	}

	public void setTimeDownListener(TimeDownButtonListener l) {
		mListener = l;
	}

	public void setMainText(String string) {
		mSourceText = new String(string);
		setText(mSourceText);
	}

	public void startUp(int timeval) {

		if (timeval <= 0) {
			throw new IllegalArgumentException();
		}
		// A call while counting is ignored, so repeated taps neither restart nor add ticks. With
		// 60 the text reads 60, then 59 after one second, and the finish callback comes on the
		// 60th tick.
		if (!mIsTimeDown) {
			isCancled = false;
			mIsTimeDown = true;
			mTimeVal = timeval;
			String timeformat = String.format("%d%s\n%s", mTimeVal, getResources().getString(R.string.after_seconds, ""), mSourceText);
			setText(timeformat);
			postDelayed(this, 1000);
			if (mListener != null) {
				mListener.onShouldTimedown(this);
			}
		}
	}
	
	/**
	 * This notifies the listener with isCancelled true even when no countdown was running, and
	 * leaves getTimeVal at 1.
	 */
	public void cancelTimedown() {
		isCancled = true;
		mTimeVal = 1;
		setText(mSourceText);
		mIsTimeDown = false;
		removeCallbacks(this);
		if (mListener != null) {
			mListener.onFinisedTimedown(this, isCancled);
		}
	}

	@Override
	public void run() {

		mTimeVal--;

		if (mTimeVal <= 0) {
			if (mListener != null) {
				mListener.onFinisedTimedown(this, isCancled);
			}
			setText(mSourceText);
			mIsTimeDown = false;
		} else {

			String timeformat = String.format("%d%s\n%s", mTimeVal, getResources().getString(R.string.after_seconds, ""),
					mSourceText);
			setText(timeformat);
			postDelayed(this, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onClick(this);
		}

	}
	
	public int getTimeVal() {
		return mTimeVal;
	}
}
