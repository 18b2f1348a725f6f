package com.common.lib.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Recolours an icon, e.g. the white icon of a disabled nav bar item into grey.
 */
public class BitmapRGBHandler {

    /**
     * Draws the drawable into a bitmap; pixels whose RGB is srcRGB take the RGB of dstColor (their
     * alpha is kept, so edges stay smooth), and pixels equal to transparentColor become
     * transparent. Returns null for a resource id of 0 or less.
     */
    public static Bitmap handleRGB(Context context, int resId, int srcRGB, int dstColor, int transparentColor) {
        if (resId <= 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            if (pixel == transparentColor) {
                pixels[i] = 0;
            } else if ((pixel & 0xffffff) == (srcRGB & 0xffffff)) {
                pixels[i] = (pixel & 0xff000000) | (dstColor & 0xffffff);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
