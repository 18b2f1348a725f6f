package com.common.lib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message dialog: title, content, a confirm button and an optional cancel button.
 * Types: NORMAL_TYPE 0, WARNING_TYPE 3 (warning mark, red confirm button), PROGRESS_TYPE 5
 * (spinning wheel, no confirm button). Confirm closes the dialog, then calls the confirm
 * listener; the cancel button, the back key and a touch outside the panel (when allowed) close
 * it and call the cancel listener.
 */
public class AlertDialog extends BaseLibDialog<AlertDialog> {

    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnClickListener {
        void onClick(AlertDialog alertDialog);
    }

    private OnClickListener mConfirmClickListener;
    private OnClickListener mCancelClickListener;

    public AlertDialog(Context context, int alertType) {
        super(context, alertType);
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(AlertDialog.this);
                }
            }
        });
    }

    public AlertDialog setContentText(String text) {
        setText(mContentView, text);
        return this;
    }

    public AlertDialog setConfirmText(String text) {
        mConfirmButton.setText(text);
        return this;
    }

    /** Also shows the cancel button. */
    public AlertDialog setCancelText(String text) {
        mCancelButton.setText(text);
        mCancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setConfirmClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    /** Also shows the cancel button (with its default word unless setCancelText gave one). */
    public AlertDialog setCancelClickListener(OnClickListener listener) {
        mCancelClickListener = listener;
        mCancelButton.setVisibility(listener != null ? View.VISIBLE : mCancelButton.getVisibility());
        return this;
    }

    /**
     * Closes the dialog with the window's exit animation; does nothing when it is not showing.
     */
    public void dismissWithAnimation() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onConfirmClick() {
        if (mConfirmClickListener != null) {
            mConfirmClickListener.onClick(this);
        }
    }
}
