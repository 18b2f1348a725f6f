/*
 * Models a push notification payload: title, description, display style, open type and a nested
 * custom content object.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

public class PushMessage implements BaseModel {
	public String title;
	public String description;
	public int notification_basic_style;
	public int open_type;
	public PushMessageCustomContent custom_content;
}
