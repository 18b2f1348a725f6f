/*
 * Records voice messages into timestamped mp3 files under the voice directory with MP3Recorder,
 * and plays recorded files back with a MediaPlayer. A recording runs startRecording, then
 * stopRecording or discardRecording, with a listener callback at each step; getFile and
 * getRecordTime read the state this sequence leaves. playVoice calls stopVoice before making a new
 * player, and the player is released on completion, on failure, or in stopVoice.
 */
package com.valravia.education.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.manager.VoiceManager;
import com.valravia.education.utils.DelUtils;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.SdcardUtils;
import com.common.lib.utils.ToastUtils;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * @Description: 录音组件
 *             This class uses MP3Recorder to record voice into an mp3 file,
 *             and MediaPlayer to play recorded voice
 * 
 */
public class VoiceRecorder {
  private Context mContext;

  private MP3Recorder mRecorder;

  private MediaPlayer mPlayer;

  private File mFile;

  /**
   * Milliseconds set by startRecording and by stopRecording or discardRecording; getRecordTime
   * returns their difference.
   */
  private long mStartTime;
  private long mStopTime;

  private VoiceRecordListener mVoiceRecordListener;
  private VoicePlayListener mVoicePlayListener;

  public VoiceRecorder(Context context) {
    this.mContext = context;
  }

  /**
   * @Description: 录音存储文件名
   */
  private String getVoiceFileName() {
    String path = DirectoryBuilder.getVoiceDir();
    // Null when the voice directory is unavailable; otherwise the result is the directory followed
    // by "chat_<millis>.mp3", appended with no separator added.
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    return DirectoryBuilder.getVoiceDir() + "chat_" + new Date().getTime()
            + ".mp3";
  }

  /**
   * @Description: 开始录音
   */
  public void startRecording() {

    if (!SdcardUtils.checkSDCard()) {
      ToastUtils.showLongToast(mContext, "发送语音需要sdcard支持!");
      if (mVoiceRecordListener != null) {
        mVoiceRecordListener.onRecordFailed();
      }
      return;
    }

    try {
      // 保存该录音
      mFile = new File(getVoiceFileName());
      // 清理录音文件夹
      DelUtils.deleteFile(DirectoryBuilder.getVoiceDir(), VoiceManager.MAC_VOICE_STORE_COUNT);
      if (!mFile.exists()) {
        FileUtils.createFile(mFile.getPath());
      }

      mRecorder = new MP3Recorder(mFile);

      mRecorder.start();

      // Taken after the recorder starts, so setup time is left out of getRecordTime.
      mStartTime = System.currentTimeMillis();

      if (mVoiceRecordListener != null) {
        mVoiceRecordListener.onRecording();
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (mVoiceRecordListener != null) {
        mVoiceRecordListener.onRecordFailed();
      }
      ToastUtils.showLongToast(mContext, "录音失败");
    } catch (IllegalStateException e) {
      e.printStackTrace();
      if (mVoiceRecordListener != null) {
        mVoiceRecordListener.onRecordFailed();
      }
      ToastUtils.showLongToast(mContext, "录音失败");
    }
  }

  /**
   * @Description: 停止录音
   */
  public void stopRecording() {
    // Does nothing and sends no callback if no recording was ever started.
    if (mRecorder != null) {
      mRecorder.stop();

      mStopTime = System.currentTimeMillis();

      if (mVoiceRecordListener != null) {
        mVoiceRecordListener.onRecordFinished();
      }
    }
  }

  /**
   * @Description: 停止录音,删除本地文件
   */
  public void discardRecording() {
    // Expects startRecording to have succeeded before, since mRecorder and mFile are used without
    // null checks.
    mRecorder.stop();

    mStopTime = System.currentTimeMillis();

    mFile.delete();

    if (mVoiceRecordListener != null) {
      mVoiceRecordListener.onRecordDiscard();
    }
  }

  /**
   * @Description: 获取音频文件
   */
  public File getFile() {
    return mFile;
  }

  /**
   * @Description: 播放录音
   * @param act
   * @param filepath
   */
  public void playVoice(Activity act, String filepath) {
    if (TextUtils.isEmpty(filepath)) {
      return;
    }
    // 先停止当前播放
    stopVoice();
    mPlayer = new MediaPlayer();
    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // 使用媒体中音量调节
    act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    try {
      // onPlayVoice fires before the data source is set, so any failure below is followed by
      // onStopPlayVoice from the catch block.
      if (mVoicePlayListener != null) {
        mVoicePlayListener.onPlayVoice();
      }

      mPlayer.setDataSource(filepath);
      mPlayer.prepare();
      mPlayer.start();
      // The completion listener notifies the play listener, releases the player, and clears the
      // field so isPlaying and stopVoice then see no player.
      mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          if (mVoicePlayListener != null) {
            mVoicePlayListener.onStopPlayVoice();
          }
          mPlayer.release();
          mPlayer = null;

        }
      });
    } catch (Exception e) {
      if (mVoicePlayListener != null) {
        mVoicePlayListener.onStopPlayVoice();
      }
      // stopVoice skips a player that never started, so it is released here.
      mPlayer.release();
      mPlayer = null;
      e.printStackTrace();
    }
  }

  /**
   * @Description: 停止播放MP3
   */
  public void stopVoice() {
    // Only a player that is currently playing is stopped and released, and onStopPlayVoice fires
    // only in that case.
    if (mPlayer != null && mPlayer.isPlaying()) {
      mPlayer.stop();
      mPlayer.release();
      mPlayer = null;

      if (mVoicePlayListener != null) {
        mVoicePlayListener.onStopPlayVoice();
      }
    }
  }

  /**
   * @Description: 是否正在播放MP3
   */
  public boolean isPlaying() {
    return mPlayer != null && mPlayer.isPlaying();
  }

  /**
   * @Description: 获取录音时长
   * @return long
   */
  public long getRecordTime() {
    // Zero before any recording; after a start at 1000 ms and a stop at 4500 ms it returns 3500.
    return mStopTime - mStartTime;
  }

  public void setRecordListener(VoiceRecordListener recordLitener) {
    this.mVoiceRecordListener = recordLitener;
  }

  public void setPlayListener(VoicePlayListener playLitener) {
    this.mVoicePlayListener = playLitener;
  }

  public interface VoiceRecordListener {
    public void onRecording();

    public void onRecordFinished();

    public void onRecordDiscard();

    public void onRecordFailed();

  }

  public interface VoicePlayListener {
    public void onPlayVoice();

    public void onStopPlayVoice();
  }
}
