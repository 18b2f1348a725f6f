package com.common.lib.widgets.secrettextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * A TextView whose characters fade in (show) one by one in a random order.
 */
public class SecretTextView extends TextView {

    private CharSequence mText;
    private float[] mDelays;
    private int mDuration = 2500;
    private ValueAnimator mAnimator;

    public SecretTextView(Context context) {
        super(context);
    }

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Shows the text at once (true) or hides every character (false), without animation.
     */
    public void setIsVisible(boolean isVisible) {
        applyProgress(isVisible ? 1f : 0f);
    }

    /**
     * Fades the characters in over the duration, each starting at its own random moment.
     */
    public void show() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Each character starts fading at a random point in the first half and takes half the time.
     */
    private void applyProgress(float progress) {
        if (mText == null) {
            mText = getText().toString();
            Random random = new Random();
            mDelays = new float[mText.length()];
            for (int i = 0; i < mDelays.length; i++) {
                mDelays[i] = random.nextFloat() * 0.5f;
            }
        }
        int color = getCurrentTextColor();
        SpannableString spannable = new SpannableString(mText);
        for (int i = 0; i < mDelays.length; i++) {
            float alpha = Math.max(0f, Math.min(1f, (progress - mDelays[i]) * 2f));
            int charColor = Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
            spannable.setSpan(new ForegroundColorSpan(charColor), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
