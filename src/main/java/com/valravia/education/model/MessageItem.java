/*
 * Models one chat message of a question thread for a multi-type list adapter. Its view type comes
 * from whichever of text, picture or audio is filled first, and getDisplayContent turns that type
 * into a preview string. Identity rests on id alone: equals, hashCode and the list sequence id all
 * use it, while create_time serves as the list timestamp.
 */
package com.valravia.education.model;

import android.text.TextUtils;

import com.valravia.education.listdata.entity.ListDataModel;
import com.valravia.education.ui.activitys.session.IMutilTypeAdapterModel;

import java.io.Serializable;

public class MessageItem extends ListDataModel implements
		IMutilTypeAdapterModel, Serializable {
	/**
	 * View type codes returned by getItemViewType and switched on in getDisplayContent.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;

	public int id;
	public String question_id;
	public String content;
	public String pic_url;
	public long pic;
	public String audio_url;
	public String audio_length;
	public long audio;
	public long update_time;
	public long create_time;
	public boolean from_teacher;
	public long teacher_id;
	public int commnet_count;
	public int best_answer;

	// 老师头像
	public String teacherUrl;
	public boolean showTime;

	@Override
	public int getItemViewType() {
		// Checked in the order content, picture, audio, so a message with both text and picture
		// counts as text, and one with none of the three also falls back to TYPE_TEXT.
		if (!TextUtils.isEmpty(content))
			return TYPE_TEXT;
		if (!TextUtils.isEmpty(pic_url))
			return TYPE_IMAGE;
		if (!TextUtils.isEmpty(audio_url))
			return TYPE_AUDIO;
		return TYPE_TEXT;
	}

	/**
	 * Text messages return content itself, which can be null when all three fields are empty;
	 * image and audio messages return fixed bracketed labels instead.
	 */
	public String getDisplayContent() {
		String result = null;
		switch (getItemViewType()) {
		case TYPE_TEXT:
			result = content;
			break;
		case TYPE_IMAGE:
			result = "[图片]";
			break;
		case TYPE_AUDIO:
			result = "[语音]";
			break;
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MessageItem other = (MessageItem) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String getListItemSeqId() {
		return String.valueOf(id);
	}

	@Override
	public long getTimestemp() {
		return create_time;
	}
}
