package com.valravia.education.ui.widgets.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the wheel views, the type this package's listeners are told about. The app shows no
 * wheel, so nothing more of it is used.
 */
public abstract class AbstractWheel extends View {

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
