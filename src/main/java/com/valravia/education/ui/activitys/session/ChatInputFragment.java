/*
 * Drives the bottom input bar of a chat screen: a text field that can hold emoji image spans, a
 * send button, a hold-to-talk record button, and buttons that switch between text and voice mode.
 * Taps and touches are passed to an OperateListener, and every call to it first checks it for
 * null. Each text change decides whether the send or the voice button shows, sets the text again
 * with the cursor at the end, and starts a one-second counter runnable. createView must run before
 * init and before any content or style method, because they all use the views it finds; init reads
 * the font size that emoji images are scaled from.
 */
package com.valravia.education.ui.activitys.session;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseFragment;
import com.common.lib.navigation.NavBarLayout;

/**
 * InputBaseFragment
 */
@SuppressLint("ValidFragment")
public class ChatInputFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ChatInputFragment.class.getSimpleName();

    public static final int INPUT_MODE_TEXT = 0;
    public static final int INPUT_MODE_VOICE = 1;
    private ImageButton mEmoticonButton;
    private ImageButton mSendButton;
    private Button mRecordButton;
    public EditText mInputContent;
    private ImageButton mVoiceButton;
    private ImageButton mTextButton;
    /**
     * Text size in pixels, read in init; until then it is 0, which would make emoji images
     * zero-sized.
     */
    private int mFontSize = 0;
    private Handler mHandler = new Handler();
    /**
     * At 0, a send clears the field; above 0, the text is kept and only the send button hides, and
     * empty text also hides the voice button.
     */
    private int mSendDelay = 0;
    private float mDensity;

    private OperateListener mListener;

    public ChatInputFragment(OperateListener l) {
        mListener = l;
    }

    /**
     * With this constructor the listener stays null until setListener is called.
     */
    public ChatInputFragment() {
        super();
    }

    public void setListener(OperateListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundleData) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat_input;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View currentView, Bundle savedInstanceState) {
        // Finds every view and wires the listeners; the rest of the class assumes these fields are
        // set.
        mRecordButton = (Button) currentView.findViewById(R.id.chat_bottom_record_button);
        mSendButton = (ImageButton) currentView.findViewById(R.id.chat_bottom_send_button);
        mInputContent = (EditText) currentView.findViewById(R.id.chat_bottom_input_edittext);
        mEmoticonButton = (ImageButton) currentView.findViewById(R.id.chat_bottom_emoticon_button);
        mVoiceButton = (ImageButton) currentView.findViewById(R.id.chat_bottom_mode_voice);
        mTextButton = (ImageButton) currentView.findViewById(R.id.chat_bottom_mode_text);
        mSendButton.setOnClickListener(this);
        mEmoticonButton.setOnClickListener(this);
        mVoiceButton.setOnClickListener(this);
        mTextButton.setOnClickListener(this);
        mInputContent.addTextChangedListener(mContentChange);
        mInputContent.setOnTouchListener(mEditTextTouchListener);
        mRecordButton.setOnTouchListener(mVoiceButtonTouchListener);

    }

    @Override
    public void initTitle(NavBarLayout titleBarView) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void init(Bundle savedInstanceState) {
        mFontSize = (int) mInputContent.getTextSize();
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentFilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    /**
     * add content of emoji
     */

    public void addContent(int resource, String code) {
        // The code string stays as the real text and the span draws the image over all of its
        // characters, so getText().toString() still returns the code. For example, the code
        // "[smile]" gets a span over 0 to 7 and is inserted at the cursor end.
        ImageSpan imageSpan = createImageSpan(resource);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(code);
        spannableStringBuilder.setSpan(imageSpan, 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInputContent.getText().insert(mInputContent.getSelectionEnd(), spannableStringBuilder);
    }

    public CharSequence getInputSelectContent() {

        // Returns the text before the cursor; for "hello" with the cursor at 3 it gives "hel".
        return mInputContent.getText().subSequence(0, mInputContent.getSelectionEnd());
    }

    /**
     * A selected range is removed whole; otherwise code_length characters before the cursor are
     * removed, or one character when code_length is 0 or less. With the cursor at 10 and
     * code_length 4, characters 6 to 9 go. Nothing happens at position 0, and code_length must not
     * exceed the cursor position, or the delete range starts below zero.
     */
    public void deleteContent(int code_length) {
        int startSelection = mInputContent.getSelectionStart();
        int endSelection = mInputContent.getSelectionEnd();
        if (startSelection != endSelection) {
            mInputContent.getText().delete(startSelection, endSelection);
        } else {
            if (startSelection > 0) {
                if (code_length > 0) {
                    mInputContent.getText().delete(startSelection - code_length, startSelection);
                } else {
                    mInputContent.getText().delete(startSelection - 1, startSelection);
                }
            }
        }
    }

    private String mContent;

    /**
     * Applied later on the view's message queue; mContent is shared with addInputText, so the
     * runnable uses whatever value is stored when it runs.
     */
    public void setEditText(String content) {
        mContent = content;
        mInputContent.post(mRefreshEditText);
    }

    public String getEditText() {
        // Returns an empty string before createView has found the field; otherwise returns the
        // text trimmed.
        return mInputContent == null ? "" : mInputContent.getText().toString().trim();
    }

    public void addInputText(String input) {
        mContent = input;
        mInputContent.post(mUpdateEditText);
    }

    private Runnable mRefreshEditText = new Runnable() {
        public void run() {
            // Skipped once the fragment has no activity; otherwise the whole text is replaced and
            // the cursor is put at the end.
            if (getActivity() != null) {
                mInputContent.setText(mContent);
                mInputContent.setSelection(mContent.length());
            }
        }
    };
    private Runnable mUpdateEditText = new Runnable() {
        public void run() {
            // Inserts mContent at the selection start, in place of any selected text, and moves the
            // cursor past it. For example, "abcd" with the cursor at 2 and input "XY" gives "abXYcd"
            // with the cursor at 4.
            int index = Math.min(mInputContent.getSelectionStart(), mInputContent.getSelectionEnd());
            int end = Math.max(mInputContent.getSelectionStart(), mInputContent.getSelectionEnd());
            String text = mInputContent.getText().toString();
            String strFront, strBack;
            if (index == end) {
                strFront = text.substring(0, index);
                strBack = text.substring(index);
            } else {
                strFront = text.substring(0, index);
                strBack = text.substring(end);
            }
            String finalText = strFront + mContent + strBack;
            // Moves the cursor from the start of the insertion to just past the inserted text.
            index = index + mContent.length();
            mInputContent.setText(finalText);
            mInputContent.setSelection(index);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.chat_bottom_emoticon_button:
                // Emoji input needs the text field, so text mode is restored before the listener
                // is told.
                inputMode();
                if (mListener != null) {
                    mListener.onEmoticonClick();
                }
                break;
            case R.id.chat_bottom_mode_voice:
                recordMode();
                if (mListener != null) {
                    mListener.onModeChange(true);
                }
                break;
            case R.id.chat_bottom_send_button:
                if (mListener != null) {
                    // Whitespace-only input counts as empty and is not sent.
                    String content = mInputContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        // Stops the pending typing counter so it does not keep running after the
                        // message is sent.
                        mHandler.removeCallbacks(mNoteTypingTimeRunnable);
                        mListener.onSendClick(content);
                        if (mSendDelay == 0) {
                            // Clearing the field fires the text watcher, which hides send and
                            // shows the voice button.
                            mInputContent.setText("");
                        } else {
                            cancelStyle();
                        }
                    }
                }
                break;
            case R.id.chat_bottom_mode_text:
                inputMode();
                if (mListener != null) {
                    mListener.onModeChange(false);
                }
                break;
        }
    }

    /**
     * Shows the text field and hides the record button; the voice button shows only for empty
     * text, and the send button only for non-empty text.
     */
    public void inputMode() {
        mTextButton.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mInputContent.getText())) {
            mVoiceButton.setVisibility(View.VISIBLE);
            mSendButton.setVisibility(View.GONE);
        } else {
            mVoiceButton.setVisibility(View.GONE);
            mSendButton.setVisibility(View.VISIBLE);
        }
        mInputContent.setVisibility(View.VISIBLE);
        mRecordButton.setVisibility(View.GONE);
    }

    /**
     * Reverse of inputMode: hides the field and the voice button, and shows the record button and
     * the text-mode button.
     */
    private void recordMode() {
        mVoiceButton.setVisibility(View.GONE);
        mTextButton.setVisibility(View.VISIBLE);
        mInputContent.setVisibility(View.GONE);
        mRecordButton.setVisibility(View.VISIBLE);
    }

    /**
     * show send style when form recorder style
     */
    public void sendStyle() {
        mSendButton.setVisibility(View.VISIBLE);
    }

    /**
     * show cancel style when cancel the record
     */
    public void cancelStyle() {
        mSendButton.setVisibility(View.GONE);
    }

    /**
     * reset style when record stop
     */
    public void resetStyle(boolean isSpeakerMode, int mRecord_mode) {
        // Picks between the voice and send buttons as inputMode does, but leaves the field and
        // record button visibility unchanged.
        mTextButton.setVisibility(View.GONE);
        if (mInputContent.getText().length() == 0) {
            mVoiceButton.setVisibility(View.VISIBLE);
            mSendButton.setVisibility(View.GONE);
        } else {
            mVoiceButton.setVisibility(View.GONE);
            mSendButton.setVisibility(View.VISIBLE);
        }
    }

    public void messageMode() {
        // Unlike inputMode, this also makes the emoji button visible.
        mEmoticonButton.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mInputContent.getText().toString())) {
            mSendButton.setVisibility(View.GONE);
            mVoiceButton.setVisibility(View.VISIBLE);
        } else {
            mSendButton.setVisibility(View.VISIBLE);
            mVoiceButton.setVisibility(View.GONE);
        }
    }

    private ImageSpan createImageSpan(int resourceId) {
        Drawable drawable = getActivity().getResources().getDrawable(
                resourceId);
        // Images are 1.6 times the font size, so a 40 px font gives a 64 px square; the bounds are
        // set here because an ImageSpan sizes itself from its drawable's bounds.
        int size =(int)( mFontSize * 1.6);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * Callbacks for the input bar; onVoiceFingerMove receives raw screen coordinates, and
     * onRecordUp is called for both a finger lift and a cancelled touch.
     */
    public interface OperateListener {
        void onSendClick(String content);

        void onEmoticonClick();

        void onModeChange(boolean isVoice);

        void onRecordUp();

        void onRecordDown();

        void onEditTextUp();

        void onVoiceFingerMove(float x, float y);

    }

    private View.OnTouchListener mVoiceButtonTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mListener != null) {
                        mListener.onRecordDown();
                    }
                    mRecordButton.setText(getString(R.string.voice_up_tip));
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mListener != null) {
                        mListener.onVoiceFingerMove(event.getRawX(), event.getRawY());
                    }
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mListener != null) {
                        mListener.onRecordUp();
                    }
                    mRecordButton.setText(R.string.voice_pressed_tip);
                    v.setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mListener != null) {
                        mListener.onRecordUp();
                    }
                    mRecordButton.setText(R.string.voice_pressed_tip);
                    v.setPressed(false);
                    break;
            }
            // Consuming every event keeps the following move and up events coming to this button
            // after a press.
            return true;
        }
    };


    private View.OnTouchListener mEditTextTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mListener != null) {
                        mListener.onEditTextUp();
                    }
                    break;
            }
            // Returning false leaves the field's own touch handling, such as focus and cursor
            // placement, in place.
            return false;
        }
    };
    /**
     * Text length, content and selection as they were just before each change.
     */
    private int mBeforeLength;
    private String mBeforeContent;
    private int mStartIndex;
    private int mEndIndex;
    /**
     * Ticks of the typing counter since the last edit, reset to 0 on each change.
     */
    private int mNotTypingCount = 0;

    private TextWatcher mContentChange = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 有输入时显示发送按钮；没有输入时显示语音按钮。
            int length = mInputContent.getText().toString().length();
            if (length > 0) {
                if (mSendButton.getVisibility() == View.GONE) {
                    mSendButton.setVisibility(View.VISIBLE);
                }
                mVoiceButton.setVisibility(View.GONE);
            } else {
                mSendButton.setVisibility(View.GONE);
                // A positive send delay hides both buttons while the field is empty.
                if (mSendDelay > 0) {
                    mVoiceButton.setVisibility(View.GONE);
                } else {
                    mVoiceButton.setVisibility(View.VISIBLE);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            mBeforeLength = s.length();
            mBeforeContent = s.toString();
            mStartIndex = mInputContent.getSelectionStart();
            mEndIndex = mInputContent.getSelectionEnd();
        }

        public void afterTextChanged(Editable s) {
            mNotTypingCount = 0;
            // Each edit posts another counter run one second later and does not cancel earlier
            // posts.
            mHandler.postDelayed(mNoteTypingTimeRunnable, 1 * 1000);

            // 重设文本时先移除监听，避免再次触发
            mInputContent.removeTextChangedListener(this);
            String orignString = s.toString();
            // After any edit, including one made mid-text, the text is set again with its emoji
            // spans and the cursor is put at the end.
            mInputContent.setText(s);
            // The cursor goes to the end of the text, even when the edit was made in the middle.
            mInputContent.setSelection(orignString.length());
            mInputContent.addTextChangedListener(this);
        }
    };

    private Runnable mNoteTypingTimeRunnable = new Runnable() {
        public void run() {
            // Counting goes from 0 up: runs one to six raise the count to 6 and post again, so the
            // seventh run, about seven seconds after the last edit, stops the chain and removes
            // any pending copies.
            if (mNotTypingCount > 5) {
                mHandler.removeCallbacks(mNoteTypingTimeRunnable);
            } else {
                mNotTypingCount++;
                mHandler.postDelayed(this, 1 * 1000);
            }
        }
    };
}
