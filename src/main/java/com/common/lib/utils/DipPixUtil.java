package com.common.lib.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DipPixUtil {

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * The default display of the window manager, for its width and height.
     */
    public static Display getWindowDiaplay(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay();
    }
}
