/*
 * Holds a user's profile: number, names, sex, avatar, mobile, birthday, location, chat user name,
 * user type, nested edit permission and a realname lock flag.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class UserAccount implements BaseModel, Serializable {
	/**
	 * Gender codes, 0 meaning unknown, for comparison with sex.
	 */
	public static final int GENDER_NUKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	public long number;
	public String name;
	public String nickname;
	public String realname;
	public int sex;
	public String avatar_url;
	public String mobile;
	public String birthday;
	public String location_addr;
	public String easemob_username;
	public int userType;
	public UserInfoAuth user_info_auth;
	public boolean realname_locked;
}
