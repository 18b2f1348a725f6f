/*
 * Placeholder for a question that has no reply yet: it inflates its layout into itself, shows the
 * question's content and a reminder text, and passes the question's picture URL to a network image
 * view when one is set. The setters let callers change the reminder's text, gravity and visibility
 * after construction.
 */
package com.valravia.education.ui.activitys.session;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravia.education.model.QuestionItem;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.widgets.NetworkImageView;

public class EmptySessionLayout extends FrameLayout {

    private QuestionItem questionItem;

    /**
     * The question must be non-null, because init reads its fields right away.
     */
    public EmptySessionLayout(Context context, QuestionItem question) {
        super(context);
        this.questionItem = question;
        init();
    }


    private NetworkImageView imageView;
    private View imageArea;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_session, this);

        imageArea = findViewById(R.id.layout_empty_session_image_area);
        mTextView = (TextView) findViewById(R.id.layout_empty_session_txt);
        mContentTextView = (TextView) findViewById(R.id.layout_empty_session_content);
        imageView = (NetworkImageView) findViewById(R.id.layout_empty_session_image);

        // TextUtils.isEmpty also treats a null URL as empty, so without a picture URL the image
        // area keeps its layout visibility and no image is loaded.
        if (!TextUtils.isEmpty(questionItem.pic_url)) {
            imageArea.setVisibility(View.GONE);
            imageView.setImageUrl(questionItem.pic_url);
        }
        mContentTextView.setText(questionItem.content);
        //提醒老师及时回复
        mTextView.setText(getContext().getString(R.string.hint_empty_view_no_answer_text));
    }

    private TextView mTextView;
    private TextView mContentTextView;

    public void setTextGravity(int gravity) {
        mTextView.setGravity(gravity);
    }

    public void setEmptyPagerInstructionText(CharSequence text) {
        // Setting text also forces the reminder visible, even if it was hidden earlier.
        if (mTextView != null) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(text);
        }
    }

    public void setEmptyPagerInstructionTextVisibility(int visibility) {
        if (mTextView != null) {
            mTextView.setVisibility(visibility);
        }
    }
}
