package com.valravia.education.ui.widgets.stikheader.animator;

/**
 * Moves the header up with the list until only its minimum height shows. The subclass returns an
 * AnimatorBuilder whose animations follow the same progress, from 0 (header at rest) to 1 (header
 * at its minimum); it is asked for once, the first time the header has moved, when the views have
 * their places.
 */
public abstract class HeaderStikkyAnimator extends BaseStickyHeaderAnimator {

    private AnimatorBuilder mAnimatorBuilder;

    public abstract AnimatorBuilder getAnimatorBuilder();

    @Override
    public void onScroll(int scrolledY) {
        int maxTranslation = Math.max(mHeader.getHeight() - mMinHeightHeader, 0);
        float translation = -Math.min(Math.max(scrolledY, 0), maxTranslation);
        mHeader.setTranslationY(translation);
        float ratio = maxTranslation == 0 ? 0 : -translation / maxTranslation;
        if (mAnimatorBuilder == null && ratio > 0) {
            mAnimatorBuilder = getAnimatorBuilder();
        }
        if (mAnimatorBuilder != null) {
            mAnimatorBuilder.animate(ratio, mHeader);
        }
    }
}
