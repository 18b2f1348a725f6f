package com.common.lib.widgets.photoview;

/**
 * A zoomable image view.
 */
public interface IPhotoView {

    /**
     * How many zoom steps a double tap walks through before it returns to the fitted size:
     * ONE (fit, middle zoom) or TWO (fit, middle, largest zoom).
     */
    enum DoubleTapScaleCount {
        SCALE_ONE_COUNT, SCALE_TWO_COUNT
    }

    void setDoubleScaleCount(DoubleTapScaleCount doubleTapScaleCount);
}
