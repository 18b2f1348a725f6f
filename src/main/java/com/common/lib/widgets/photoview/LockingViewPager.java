package com.common.lib.widgets.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ViewPager for PhotoView pages: a zoomed page keeps it from paging (PhotoView asks it not to
 * intercept), and the pointer-index error ViewPager throws on some pinch gestures is swallowed.
 */
public class LockingViewPager extends ViewPager {

    public LockingViewPager(Context context) {
        super(context);
    }

    public LockingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
