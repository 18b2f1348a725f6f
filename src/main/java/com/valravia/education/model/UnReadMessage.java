/*
 * Counts unread messages for one question. equals and hashCode use only questionId, so a hash set
 * keeps at most one entry per question id and ignores count and flag when matching; a null
 * questionId hashes to 31.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class UnReadMessage implements BaseModel, Serializable {
	public String questionId;
	public int count;
	/**
	 * Starts false on each new instance.
	 */
	public boolean flag = false;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((questionId == null) ? 0 : questionId.hashCode());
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
		UnReadMessage other = (UnReadMessage) obj;
		if (questionId == null) {
			if (other.questionId != null)
				return false;
		} else if (!questionId.equals(other.questionId))
			return false;
		return true;
	}
}
