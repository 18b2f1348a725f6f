/*
 * Overlay shown while a voice message is recorded: it inflates one layout holding an image and a
 * hint text and adds it to itself. Callers switch it between a move-up-to-cancel hint, a
 * release-to-cancel hint on a highlighted background, and hidden. startAnimation and stopAnimation
 * drive a frame animation on the image separately from those state calls, so hiding the view does
 * not stop the animation.
 */
package com.valravia.education.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.education.teacherqa.R;

/**
 * @Description: 录音界面
 */
public class VoiceRecordLayout extends FrameLayout {

  private Context mContext;
  private View mContentView;

  private ImageView mRecordImage;
  private TextView mRecordHint;

  private AnimationDrawable mVoiceAnim;

  public VoiceRecordLayout(Context context) {
    super(context);
    this.mContext = context;
    init();
  }

  public VoiceRecordLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    init();
  }

  private void init() {
    initView();
    initData();
  }

  private void initView() {
    mContentView = LayoutInflater.from(mContext).inflate(
            R.layout.layout_record_voice, null);
    mRecordImage = (ImageView) mContentView.findViewById(R.id.record_image);
    mRecordHint = (TextView) mContentView.findViewById(R.id.record_hint);
    addView(mContentView);
  }

  private void initData() {

  }

  /**
   * @Description: 开始录音状态
   */
  public void setStartRecordingState() {
    setVisibility(View.VISIBLE);

    mRecordHint.setText(mContext.getString(R.string.move_up_to_cancel));
    // Resets the hint background to transparent, undoing the highlighted background that
    // setReleaseToStopRecordingState sets.
    mRecordHint.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(com.comon.lib.dialog.R.color.transparent)));
  }

  /**
   * @Description: 松开取消录音状态
   */
  public void setReleaseToStopRecordingState() {
    setVisibility(View.VISIBLE);

    mRecordHint.setText(mContext.getString(R.string.release_to_cancel));
    mRecordHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
  }

  /**
   * @Description: 停止录音状态
   */
  public void setStopRecordingState() {
    setVisibility(View.GONE);
  }

  /**
   * @Description: 开始录音动画
   */
  public void startAnimation() {
    // Restarts only when there is no animation yet or it has stopped, so repeated calls while
    // running do not reset its frames. The cast expects voice_recording to be an animation
    // drawable, and reading getDrawable back gives the instance that start() acts on.
    if (mVoiceAnim == null || !mVoiceAnim.isRunning()) {
      mRecordImage.setImageResource(R.drawable.voice_recording);
      mVoiceAnim = (AnimationDrawable) mRecordImage.getDrawable();
      mVoiceAnim.start();
    }

  }

  /**
   * @Description: 停止录音动画
   */
  public void stopAnimation() {
    if (mVoiceAnim != null && mVoiceAnim.isRunning()) {
      mVoiceAnim.stop();
    }
  }

}
