/*
 * Serializable holder nested in UserAccount as user_info_auth.
 */
package com.valravia.education.model;

import java.io.Serializable;

public class UserInfoAuth implements Serializable {
	/**
	 * 是否真实姓名可修改，True可修改，False不可修改
	 */
	public boolean is_realname_edit;
}
