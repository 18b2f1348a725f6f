package com.valravia.education.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells when the soft keyboard comes up or goes (the window resizes it):
 * state 1 when it shrinks in height, 0 when it grows back. Width changes (rotation) are ignored.
 */
public class KeyboardStatusLinearLayout extends LinearLayout {

    public interface KeyBordStateListener {
        /**
         * @param state 1 the keyboard came up, 0 it went
         */
        void stateChange(int state);
    }

    private KeyBordStateListener mListener;

    public KeyboardStatusLinearLayout(Context context) {
        super(context);
    }

    public KeyboardStatusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (h < oldh) {
            mListener.stateChange(1);
        } else if (h > oldh) {
            mListener.stateChange(0);
        }
    }
}
