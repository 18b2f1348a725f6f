/*
 * Renders one question's conversation as chat rows of text, image and voice, choosing each row's
 * layout from the message's view type. initView fills the content for the row's type, then the
 * parts all rows share: which side the bubble sits on, the avatar, and a time header. initShowTiem
 * computes the time header flags whenever setData supplies a list. Voice rows also read state set
 * from outside the adapter: the item that is playing and the audio ids still downloading. Taps on
 * images, avatars and voice bubbles open other screens or go to a registered listener.
 */
package com.valravia.education.ui.activitys.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valravia.education.common.ActivityHelper;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.manager.VoiceManager;
import com.valravia.education.model.ImageItem;
import com.valravia.education.model.MessageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.activitys.person.PersonalInfoActivity;
import com.valravia.education.ui.widgets.NetworkImageView;
import com.common.lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionAdatper extends MutilTypeAdapter<MessageItem> {

	/**
	 * Largest gap, in create_time units, between a message and the last message that showed a time
	 * header for which the header stays hidden; a gap of exactly this value still hides it.
	 */
	public static final int SHOW_TIME_INTERVAL = 600000;

	/**
	 * Maps each audio id that is downloading to its message; while an id is present, its voice row
	 * shows a spinner instead of its icon.
	 */
	private Map<Long, MessageItem> mDownloadMap = new HashMap<Long, MessageItem>();
	private OnAudioMessageClickListener mOnAudioMessageClickListener;
	/**
	 * Message whose voice bubble animates; rows compare it with equals, so null means no row
	 * animates.
	 */
	private MessageItem mCurrentPlayingItem;
	/**
	 * Supplies the avatar and profile for teacher messages, so it must be non-null before teacher
	 * rows are bound or their avatar is tapped.
	 */
	private QuestionItem questionItem;

	public SessionAdatper(Context context, QuestionItem questionItem) {
		super(context);
		this.questionItem = questionItem;
	}

	public void setQuestionItem(QuestionItem questionItem) {
		this.questionItem = questionItem;
	}

	@Override
	public int[] getLayoutId() {
		// Returns one layout per message type, in the order text, image, voice, which matches the
		// count of three from getTypeCount.
		return new int[] { R.layout.layout_session_item_text, R.layout.layout_session_item_image, R.layout.layout_session_item_voice };
	}

	@Override
	public int getItemType(int position) {
		return getItem(position).getItemViewType();
	}

	@Override
	public int getTypeCount() {
		return 3;
	}

	@Override
	public void setData(List<MessageItem> list) {
		// The time flags are recomputed after the list is stored and are written onto the message
		// objects themselves, so every later bind reads them from the item.
		super.setData(list);
		initShowTiem(list);
	}

	/**
	 * Walks the list in order, keeping the last message whose time is shown as an anchor. The
	 * first message always shows its time. A later message shows it only when its create_time is
	 * more than SHOW_TIME_INTERVAL after the anchor or earlier than it, and it then becomes the
	 * new anchor. For times 0, 300000, 700000 and 1300000 the results are shown, hidden, shown
	 * (700000 past anchor 0) and hidden (exactly 600000 past anchor 700000). An empty list changes
	 * nothing.
	 */
	public void initShowTiem(List<MessageItem> list) {
		if (list.size() > 0) {
			MessageItem lastShowTimeMsg = list.get(0);
			lastShowTimeMsg.showTime = true;
			if (list.size() > 1) {
				for (int i = 1; i < list.size(); i++) {
					MessageItem curMsg = list.get(i);
					long interval = curMsg.create_time - lastShowTimeMsg.create_time;
					if (interval <= SHOW_TIME_INTERVAL && interval >= 0) {
						curMsg.showTime = false;
					} else {
						curMsg.showTime = true;
						lastShowTimeMsg = curMsg;
					}
				}
			}
		}
	}

	@Override
	public void initView(int position, View convertView, MessageItem item) {

		// Content for the row's type is filled first; an unknown type gets only the shared parts
		// below.
		switch (item.getItemViewType()) {
			case MessageItem.TYPE_TEXT:{
				initTextView(item, convertView);
				break;
			}
			case MessageItem.TYPE_IMAGE:{
				initImageView(item, convertView);
				break;
			}
			case MessageItem.TYPE_AUDIO:{
				initAudioView(item, convertView);
				break;
			}
			default:
				break;
		}

		View leftView = convertView.findViewById(R.id.session_left);
		View rightView = convertView.findViewById(R.id.session_right);

		View avatarPanle = convertView.findViewById(R.id.session_avatar_panel);
		View selfPanle = convertView.findViewById(R.id.session_avatar_self_panel);

		TextView timeView = (TextView) convertView.findViewById(R.id.session_datatime);

		NetworkImageView avatarView = (NetworkImageView) convertView.findViewById(R.id.session_avatar);
		NetworkImageView selfAvatarView = ((NetworkImageView) convertView.findViewById(R.id.session_self_avatar));

		// Teacher messages use the left half and the question's teacher avatar, and own messages
		// use the right half and the logged-in account's avatar. Each branch sets both halves'
		// visibility and the click handler, so whatever the view showed before is overwritten.
		if (item.from_teacher) {
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.GONE);
			avatarPanle.setVisibility(View.VISIBLE);
			selfPanle.setVisibility(View.GONE);
			if (questionItem.teacher != null) {
				avatarView.setImageUrl(questionItem.teacher.avatar_url);
				avatarView.setOnClickListener(headerClickListnener);
			} else {
				avatarView.setImageUrl(null);
				avatarView.setOnClickListener(null);
			}
		} else {
			avatarPanle.setVisibility(View.GONE);
			selfPanle.setVisibility(View.VISIBLE);
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.VISIBLE);
			selfAvatarView.setImageUrl(AppContext.getInstance().userAccount.avatar_url);
			selfAvatarView.setOnClickListener(selfHeaderClickListnener);
		}

		if (item.showTime) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(TimeUtils.yyyy_MM_DD_HH_mm_format(item.create_time));
		} else {
			timeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the sender's side gets the URL, click handler and tag; the tag carries the message to
	 * imageClickListnener.
	 */
	private void initImageView(MessageItem item, View convertView) {
		NetworkImageView leftView = (NetworkImageView) convertView.findViewById(R.id.session_item_image_left_context);
		NetworkImageView rightView = (NetworkImageView) convertView.findViewById(R.id.session_item_image_right_context);
		if (item.from_teacher) {
			leftView.setImageUrl(item.pic_url);
			convertView.findViewById(R.id.session_item_image_left_context_panel).setOnClickListener(imageClickListnener);
			convertView.findViewById(R.id.session_item_image_left_context_panel).setTag(item);
		} else {
			convertView.findViewById(R.id.session_item_image_right_context_panel).setOnClickListener(imageClickListnener);
			convertView.findViewById(R.id.session_item_image_right_context_panel).setTag(item);
			rightView.setImageUrl(item.pic_url);
		}
	}

	/**
	 * Text is set only on the sender's side; initView decides which side is visible.
	 */
	private void initTextView(MessageItem item, View view) {
		TextView leftTextView = (TextView) view.findViewById(R.id.session_item_text_left_context);
		TextView rightTextView = (TextView) view.findViewById(R.id.session_item_text_right_context);

		if (item.from_teacher) {
			leftTextView.setText(item.content);
		} else {
			rightTextView.setText(item.content);
		}
	}

	/**
	 * Puts the sender's bubble in one of three states. If this is the playing item and
	 * VoiceManager's checkVoice reports true for its audio, the icon is animated and loops.
	 * Otherwise the icon is static, and it is hidden behind a visible progress bar while the audio
	 * id is in the download map. The duration label shows the length, or 0 when the length is
	 * missing, followed by a double quote mark.
	 */
	private void initAudioView(MessageItem item, View view) {

		TextView leftTimeTextView = (TextView) view.findViewById(R.id.session_item_voice_left_context_time);
		ImageView leftImageView = (ImageView) view.findViewById(R.id.session_item_voice_left_context_icon);
		ProgressBar leftProgressBar = (ProgressBar) view.findViewById(R.id.session_item_voice_left_context_progressbar);

		TextView rightTimeTextView = (TextView) view.findViewById(R.id.session_item_voice_right_context_time);
		ImageView rightImageView = (ImageView) view.findViewById(R.id.session_item_voice_right_context_icon);
		ProgressBar rightProgressBar = (ProgressBar) view.findViewById(R.id.session_item_voice_right_context_progressbar);

		if (item.from_teacher) {
			view.findViewById(R.id.session_item_voice_left_context_panel).setOnClickListener(audioClickListener);
			view.findViewById(R.id.session_item_voice_left_context_panel).setTag(item);

			leftTimeTextView.setText((item.audio_length == null ? "0" : item.audio_length) + "\"");
			if (item.equals(getCurrentPlayingItem())) {
				if (VoiceManager.getmInstance().checkVoice(item.audio)) {
					leftProgressBar.setVisibility(View.GONE);
					leftImageView.setVisibility(View.VISIBLE);
					leftImageView.setImageResource(R.drawable.voice_from);
					// The cast requires voice_from to be an animation-list drawable;
					// setOneShot(false) makes it loop until a later bind replaces the image
					// resource.
					AnimationDrawable drawable = (AnimationDrawable) leftImageView.getDrawable();
					if (drawable != null && !drawable.isRunning()) {
						drawable.setOneShot(false);
						drawable.start();
					}
				} else {
					if (isDownloadingVoice(item.audio)) {
						leftProgressBar.setVisibility(View.VISIBLE);
						// INVISIBLE rather than GONE keeps the icon's space in the layout while
						// the spinner shows.
						leftImageView.setVisibility(View.INVISIBLE);
					} else {
						leftProgressBar.setVisibility(View.GONE);
						leftImageView.setVisibility(View.VISIBLE);
					}
					leftImageView.setImageResource(R.drawable.ic_voice_from_playing3);
				}
			} else {
				if (isDownloadingVoice(item.audio)) {
					leftProgressBar.setVisibility(View.VISIBLE);
					leftImageView.setVisibility(View.INVISIBLE);
				} else {
					leftProgressBar.setVisibility(View.GONE);
					leftImageView.setVisibility(View.VISIBLE);
				}
				leftImageView.setImageResource(R.drawable.ic_voice_from_playing3);
			}

		} else {
			view.findViewById(R.id.session_item_voice_right_context_panel).setOnClickListener(audioClickListener);
			view.findViewById(R.id.session_item_voice_right_context_panel).setTag(item);

			rightTimeTextView.setText((item.audio_length == null ? "0" : item.audio_length) + "\"");
			// Mirrors the teacher branch, using the right-side views and the voice_to drawables.
			if (item.equals(getCurrentPlayingItem())) {
				if (VoiceManager.getmInstance().checkVoice(item.audio)) {
					rightProgressBar.setVisibility(View.GONE);
					rightImageView.setVisibility(View.VISIBLE);
					rightImageView.setImageResource(R.drawable.voice_to);
					AnimationDrawable drawable = (AnimationDrawable) rightImageView.getDrawable();
					if (drawable != null && !drawable.isRunning()) {
						drawable.setOneShot(false);
						drawable.start();
					}
				} else {
					if (isDownloadingVoice(item.audio)) {
						rightProgressBar.setVisibility(View.VISIBLE);
						rightImageView.setVisibility(View.INVISIBLE);
					} else {
						rightProgressBar.setVisibility(View.GONE);
						rightImageView.setVisibility(View.VISIBLE);
					}
					rightImageView.setImageResource(R.drawable.ic_voice_to_playing3);
				}
			} else {
				if (isDownloadingVoice(item.audio)) {
					rightProgressBar.setVisibility(View.VISIBLE);
					rightImageView.setVisibility(View.INVISIBLE);
				} else {
					rightProgressBar.setVisibility(View.GONE);
					rightImageView.setVisibility(View.VISIBLE);
				}
				rightImageView.setImageResource(R.drawable.ic_voice_to_playing3);
			}

		}
	}

	/**
	 * Receives the message behind any tapped voice bubble; while it is unset, taps on voice
	 * bubbles do nothing.
	 */
	public void setAudioClickListener(OnAudioMessageClickListener onAudioMessageClickListener) {
		this.mOnAudioMessageClickListener = onAudioMessageClickListener;
	}

	/**
	 * Opens the image browser with a one-entry list that holds only the tapped message's picture
	 * URL, read from the tag set in initImageView.
	 */
	View.OnClickListener imageClickListnener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MessageItem item = (MessageItem) v.getTag();
			ArrayList<ImageItem> itemList = new ArrayList<ImageItem>();
			ImageItem imageItem = new ImageItem();
			imageItem.imageUrl = item.pic_url;
			itemList.add(imageItem);
			mContext.startActivity(ActivityHelper.getImageBrowserItent(mContext, itemList));
		}
	};

	/**
	 * Reads the teacher from questionItem at click time and passes the teacher number as a string,
	 * with the name and avatar URL; the statistics event is recorded only when a teacher exists.
	 */
	View.OnClickListener headerClickListnener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			QuestionItem item = questionItem;
			if (item.teacher != null) {
				Intent intent = ActivityHelper.getTeacherInfoIntent(mContext, String.valueOf(item.teacher.number), item.teacher.name, item.teacher.avatar_url);
				mContext.startActivity(intent);
				AppStatistics.onEvent(mContext, UMengEvent.event_023);
			}
		}
	};
	/**
	 * Opens the personal info screen with the logged-in account under the extra key item.
	 */
	View.OnClickListener selfHeaderClickListnener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			intent.putExtra("item", AppContext.getInstance().userAccount);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Forwards the tapped bubble's tagged message to the listener given to setAudioClickListener.
	 */
	View.OnClickListener audioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOnAudioMessageClickListener != null) {
				MessageItem item = (MessageItem) v.getTag();
				mOnAudioMessageClickListener.onClick(item);
			}
		}
	};

	public MessageItem getCurrentPlayingItem() {
		return mCurrentPlayingItem;
	}

	/**
	 * Only stores the item; rows pick it up the next time initAudioView binds them.
	 */
	public void setmCurrentPlayingItem(MessageItem item) {
		this.mCurrentPlayingItem = item;
	}

	/**
	 * A second add for the same id replaces the stored message.
	 */
	public void addDownloadVoice(long audioId, MessageItem item) {
		mDownloadMap.put(audioId, item);
	}

	/**
	 * Returns the stored message, or null when the id was not downloading.
	 */
	public MessageItem removeDownloadVoice(long audioId) {
		return mDownloadMap.remove(audioId);
	}

	public boolean isDownloadingVoice(long audioId) {
		return mDownloadMap.containsKey(audioId);
	}

	public interface OnAudioMessageClickListener {
		public void onClick(final MessageItem item);
	}

}
