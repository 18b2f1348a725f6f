/*
 * Draws the picture through two matrices: a base matrix that fits it centred in the padded content
 * area, keeping its aspect ratio, and a supplementary matrix that holds the user's zoom and pan.
 * Pinch, double tap and drag change only the supplementary matrix. applyMatrix then pulls the
 * result back so no gap shows, and sets the image matrix. A new drawable or a size change clears
 * the zoom and refits.
 */
package com.common.lib.widgets.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the centre and lets the user zoom it (pinch, double tap)
 * and move the zoomed picture. While zoomed it keeps its parent (a ViewPager) from taking the
 * drag until the picture's edge is reached.
 */
public class PhotoView extends ImageView implements IPhotoView {

    /**
     * These are the double-tap steps, and MAX_SCALE also caps pinch zoom. Scales are relative to
     * the fitted picture, so 1 means fitted.
     */
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private Matrix mBaseMatrix = new Matrix();
    /**
     * Holds the user's zoom and pan on top of the base fit; its X scale is what getScale reports.
     */
    private Matrix mSuppMatrix = new Matrix();
    private Matrix mDrawMatrix = new Matrix();
    /**
     * Every getDisplayRect call reuses this rect, so a caller that needs an earlier value must
     * copy it first.
     */
    private RectF mDisplayRect = new RectF();
    private DoubleTapScaleCount mDoubleTapScaleCount = DoubleTapScaleCount.SCALE_TWO_COUNT;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the matrix scale type, ImageView draws through the matrix given to setImageMatrix
        // instead of fitting the picture itself.
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // E.g. at 1 the next step is 2. At 2 it is 3 with two steps, or back to 1 with one
                // step. At 3 it is 1, and a pinched 1.5 goes to 2.
                float scale = getScale();
                float next;
                if (scale < MID_SCALE) {
                    next = MID_SCALE;
                } else if (scale < MAX_SCALE && mDoubleTapScaleCount == DoubleTapScaleCount.SCALE_TWO_COUNT) {
                    next = MAX_SCALE;
                } else {
                    next = 1f;
                }
                zoomTo(next, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size there is nothing to pan.
                if (getScale() <= 1f) {
                    return false;
                }
                // Kept as a number because the next getDisplayRect call overwrites the shared
                // rect.
                float left = getDisplayRect().left;
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // At the edge the picture can't move on sideways, so the pager may take over.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(getDisplayRect().left - left) < 1f
                        && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 3: at 2.8, a factor of 1.2 gives 3.36, which becomes
                // 3.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setDoubleScaleCount(DoubleTapScaleCount doubleTapScaleCount) {
        mDoubleTapScaleCount = doubleTapScaleCount;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when zoomed; otherwise the parent pager may take horizontal drags as page swipes.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consuming every event, the down included, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    /** Back to the fitted picture. */
    private void resetMatrix() {
        // Called from ImageView's constructor before the fields are set.
        if (mSuppMatrix == null) {
            return;
        }
        // Drops zoom and pan, so the base matrix alone gives scale 1.
        mSuppMatrix.reset();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, or before the view has a size, the base matrix keeps its previous
        // value.
        if (drawable != null && width > 0 && height > 0) {
            // E.g. a 400x200 drawable in an 800x800 area is scaled by 2 to 800x400 and moved down
            // 200 so it sits centred.
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Zoom is always applied uniformly, so the X scale equals the Y scale; translation does not
     * change it.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // A ratio to the current scale: going from 2 to 3 gives a factor of 1.5. The scale is
        // taken around the focus point, so that point stays put.
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        mDisplayRect.set(0, 0, drawable != null ? drawable.getIntrinsicWidth() : 0,
                drawable != null ? drawable.getIntrinsicHeight() : 0);
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the picture centred where it is smaller than the view and without gaps where it is
     * larger, then shows it.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A picture smaller than the area is centred; a larger one has its gaps closed. E.g. in an
        // area 800 wide, a 600-wide picture at left 50 moves by 50. A 1200-wide one at left 30
        // moves by -30, and one whose right edge is at 780 moves by 20.
        float dx = rect.width() <= width ? (width - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
        float dy = rect.height() <= height ? (height - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
        // Stored in the supplementary matrix so the correction carries over into the next gesture.
        mSuppMatrix.postTranslate(dx, dy);
        // Rebuilt because the draw matrix left by getDisplayRect was computed before the
        // correction.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
