package com.valravia.education.model;

import com.common.lib.model.BaseModel;

/**
 * Nested custom_content object of PushMessage.
 */
public class PushMessageCustomContent implements BaseModel {
	// field names match the keys of the push payload JSON
	public String f;
	public String p;
	public String answer;
	public int c;
}
