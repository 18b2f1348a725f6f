/*
 * Tracks the locally seen version of a question against its latest version, keyed by question
 * number for equality and hashing.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

public class QuestionVersion implements BaseModel {
	public String number;
	public int version;
	public int lastVersion;

	public QuestionVersion(String number) {
		this.number = number;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		QuestionVersion that = (QuestionVersion) o;

		if (number != null ? !number.equals(that.number)
				: that.number != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return number != null ? number.hashCode() : 0;
	}

	/**
	 * True only when the latest version is strictly greater; version 3 with lastVersion 5 gives
	 * true, equal values give false, and both start at 0.
	 */
	public boolean isNew() {
		return this.version < this.lastVersion;
	}
}
