/*
 * Describes a teacher as shown with questions: number, real name, nickname, display name,
 * institution and its id, contact, avatar, teaching years, introduction, category and detail page
 * address.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class TeacherItem implements BaseModel, Serializable {
	public long number;
	public String realname;
	public String name;// nickname
	public String institution;// 机构名字
	public String display_name;// 显示名
	public String oranization_id;// 机构id
	public int usertype;
	public String mobile;// 手机号
	public String avatar_url;// 头像地址
	public int school_age;// 教龄
	public String short_introduce;// 简介
	public String domain;
	public int sex;
	public String category_name;// 类别
	public String easemob_username;
	public String detail_url;// 详情地址
}
