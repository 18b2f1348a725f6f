package com.valravia.education.ui.widgets.stikheader.animator;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Animations of views inside (or beside) a sticky header, driven by a progress from 0 to 1: a view
 * scales to a size, moves to a point, fades to an alpha. At 1 each reaches its target; points are
 * in the header's coordinates at rest, and a view inside the header is held against the header's
 * own movement.
 */
public class AnimatorBuilder {

    private interface Animation {
        void animate(float ratio, View header);
    }

    private final List<Animation> mAnimations = new ArrayList<Animation>();

    public static AnimatorBuilder create() {
        return new AnimatorBuilder();
    }

    /**
     * Scales the view about its top left corner to the size of the rect.
     */
    public AnimatorBuilder applyScale(final View view, final Rect size) {
        view.setPivotX(0);
        view.setPivotY(0);
        mAnimations.add(new Animation() {
            @Override
            public void animate(float ratio, View header) {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.setScaleX(1 + ((float) size.width() / view.getWidth() - 1) * ratio);
                    view.setScaleY(1 + ((float) size.height() / view.getHeight() - 1) * ratio);
                }
            }
        });
        return this;
    }

    /**
     * Moves the view's top left corner to the point.
     */
    public AnimatorBuilder applyTranslation(final View view, final Point point) {
        mAnimations.add(new Animation() {
            @Override
            public void animate(float ratio, View header) {
                int left = view.getLeft();
                int top = view.getTop();
                boolean inHeader = false;
                for (View parent = (View) view.getParent(); parent != null; parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
                    if (parent == header) {
                        inHeader = true;
                        break;
                    }
                    left += parent.getLeft();
                    top += parent.getTop();
                }
                if (!inHeader) {
                    left = view.getLeft();
                    top = view.getTop();
                }
                view.setTranslationX((point.x - left) * ratio);
                view.setTranslationY((point.y - top) * ratio - (inHeader ? header.getTranslationY() : 0));
            }
        });
        return this;
    }

    public AnimatorBuilder applyFade(final View view, final float alpha) {
        final float startAlpha = view.getAlpha();
        mAnimations.add(new Animation() {
            @Override
            public void animate(float ratio, View header) {
                view.setAlpha(startAlpha + (alpha - startAlpha) * ratio);
            }
        });
        return this;
    }

    public void animate(float ratio, View header) {
        for (Animation animation : mAnimations) {
            animation.animate(ratio, header);
        }
    }
}
