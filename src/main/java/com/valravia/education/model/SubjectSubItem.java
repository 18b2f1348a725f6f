/*
 * Represents a sub-subject that the menu widget shows by name and identifies by its int id
 * converted to a string.
 */
package com.valravia.education.model;

import com.valravia.education.ui.widgets.SecondaryMenuLayout;
import com.common.lib.model.BaseModel;

public class SubjectSubItem implements BaseModel, SecondaryMenuLayout.MenuItemModel {
	public int id;
	public String name;
	public String dname;
	public int pid;

	@Override
	public String getDesc() {
		return name;
	}

	@Override
	public String getId() {
		return String.valueOf(id);
	}
}
