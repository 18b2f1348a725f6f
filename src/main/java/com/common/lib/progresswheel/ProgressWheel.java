/*
 * Each frame draws a full faint circle and a 90-degree arc with round caps on top of it. The arc's
 * start angle comes from the uptime clock, so the spin speed does not depend on how often frames
 * are drawn. Each onDraw posts the next frame only while the view is shown, and
 * onVisibilityChanged restarts the loop when the view becomes visible again. The only per-frame
 * state is the reused bounds rectangle.
 */
package com.common.lib.progresswheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.common.lib.nav_bar.R;

/**
 * An indeterminate spinner: an arc turning round a faint circle for as long as the view is shown.
 */
public class ProgressWheel extends View {

    /** Degrees per second. */
    private static final float SPEED = 270f;
    /**
     * Length of the turning arc, in degrees.
     */
    private static final float ARC = 90f;

    private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every frame so onDraw allocates nothing.
     */
    private RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp stroke, for example 9px at density 3, shared by both paints.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(getResources().getColor(R.color.color_black_10));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(getResources().getColor(R.color.blue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 40dp square (120px at density 3). resolveSize lets an exact spec, or a
        // smaller at-most spec, override that size.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by the stroke width keeps the
        // stroke inside the view.
        float inset = barPaint.getStrokeWidth();
        // The circle fits the view's shorter side and is centred in the view.
        float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // At an uptime of 10,000 ms: 10,000 × 270 / 1000 = 2700, and 2700 % 360 = 180 degrees.
        float start = (SystemClock.uptimeMillis() * SPEED / 1000f) % 360;
        // The -90 turns angle 0 from three o'clock to twelve o'clock.
        canvas.drawArc(bounds, start - 90, ARC, false, barPaint);
        // Once the view or an ancestor is hidden, nothing is posted and the loop stops.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Restarts the drawing loop that the isShown check stopped.
            invalidate();
        }
    }
}
