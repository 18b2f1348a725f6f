/*
 * Represents a question in a list, with its subject, reward points, answer counts, teacher and
 * latest message. Identity rests on number alone: it is the list sequence id, and equals and
 * hashCode compare only it, so refreshed copies of the same question replace each other.
 */
package com.valravia.education.model;

import com.valravia.education.listdata.entity.ListDataModel;

import java.io.Serializable;

public class QuestionItem extends ListDataModel implements Serializable {
	public String number;
	public int subject_id;
	public String subject_name;
	public String content;
	public int pic;
	public String pic_url;
	public int integral;
	public int status;
	public String best_answer_id;
	public int answer_count;
	public int answer_users;
	public long update_time;
	public long create_time;
	public TeacherItem teacher;
	public MessageItem lastmsg;

	@Override
	public String getListItemSeqId() {
		return number;
	}

	@Override
	public String getModelType() {
		return "QuestionItem";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		QuestionItem that = (QuestionItem) o;

		// Two questions whose numbers are both null count as equal.
		if (number != null ? !number.equals(that.number)
				: that.number != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return number != null ? number.hashCode() : 0;
	}
}
