package com.common.lib.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog with one line of text input; confirm closes it and calls the listener, which reads
 * the text with getInputText.
 */
public class InputDialog extends BaseLibDialog<InputDialog> {

    public interface OnClickListener {
        void onClick(InputDialog inputDialog);
    }

    private OnClickListener mConfirmClickListener;

    public InputDialog(Context context, int type) {
        super(context, type);
        mInputView.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Fills the field, with the cursor at its end. */
    public InputDialog setInputText(String text) {
        mInputView.setText(text);
        mInputView.setSelection(mInputView.getText().length());
        return this;
    }

    public String getInputText() {
        return mInputView.getText().toString();
    }

    public InputDialog showCancelButton(boolean show) {
        mCancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public InputDialog setConfirmClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    @Override
    protected void onConfirmClick() {
        if (mConfirmClickListener != null) {
            mConfirmClickListener.onClick(this);
        }
    }
}
