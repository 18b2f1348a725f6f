/*
 * Represents a subject and its child sub-subjects, exposed to the two-level menu widget with its
 * name as the description and its numeric id as a string.
 */
package com.valravia.education.model;

import com.valravia.education.ui.widgets.SecondaryMenuLayout;
import com.common.lib.model.BaseModel;

import java.util.List;

public class SubjectItem implements BaseModel, SecondaryMenuLayout.MenuItemModel {
	public int id;
	public String name;
	public String dname;
	public int pid;
	public List<SubjectSubItem> childs;

	@Override
	public String getDesc() {
		return name;
	}

	@Override
	public String getId() {
		return String.valueOf(id);
	}
}
