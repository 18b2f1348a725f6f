package com.common.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.R;

/**
 * What the lib's dialogs share: a full-screen window dimmed around a centred panel (layout
 * lib_dialog), a title, a confirm and a cancel button. The confirm button closes the dialog and
 * then calls onConfirmClick; the cancel button, the back key and (when allowed) a touch outside
 * the panel cancel it. Type 3 shows a warning mark and a red confirm button, type 5 a spinning
 * wheel and no confirm button. T is the dialog's own class, which the setters return.
 */
abstract class BaseLibDialog<T extends BaseLibDialog<T>> extends Dialog {

    protected TextView mTitleView;
    protected TextView mContentView;
    protected EditText mInputView;
    protected ListView mListView;
    protected Button mConfirmButton;
    protected Button mCancelButton;
    private View mButtonsView;
    private boolean mCanceledOnTouchOutsidePanel;

    BaseLibDialog(Context context, int type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.lib_dialog);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        mTitleView = (TextView) findViewById(R.id.lib_dialog_title);
        mContentView = (TextView) findViewById(R.id.lib_dialog_content);
        mInputView = (EditText) findViewById(R.id.lib_dialog_input);
        mListView = (ListView) findViewById(R.id.lib_dialog_list);
        mConfirmButton = (Button) findViewById(R.id.lib_dialog_confirm);
        mCancelButton = (Button) findViewById(R.id.lib_dialog_cancel);
        mButtonsView = findViewById(R.id.lib_dialog_buttons);
        if (type == 3) {
            findViewById(R.id.lib_dialog_warning).setVisibility(View.VISIBLE);
            mConfirmButton.setBackgroundResource(R.drawable.lib_dialog_warning_button_background);
        } else if (type == 5) {
            findViewById(R.id.lib_dialog_progress).setVisibility(View.VISIBLE);
            mConfirmButton.setVisibility(View.GONE);
        }
        findViewById(R.id.lib_dialog_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is clickable, so only touches outside it get here.
                if (mCanceledOnTouchOutsidePanel) {
                    cancel();
                }
            }
        });
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirmClick();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /** Called after the confirm button closed the dialog. */
    protected void onConfirmClick() {
    }

    @SuppressWarnings("unchecked")
    public T setTitleText(String text) {
        setText(mTitleView, text);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCanceledOnTouchOutsidePanel(boolean cancel) {
        mCanceledOnTouchOutsidePanel = cancel;
        return (T) this;
    }

    @Override
    public void show() {
        mButtonsView.setVisibility(mConfirmButton.getVisibility() == View.VISIBLE
                || mCancelButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        super.show();
    }

    /** Empty text hides the view. */
    protected static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
