/*
 * Persists a teacher's profile in the teacher_detail table. The skill list, cert list and album
 * are transient objects; each has a paired string column, and the accessors convert between them
 * with fastjson. Each setter parses JSON into the transient object, and each getter serializes
 * that object back, so both read and write the object, never the string field itself.
 */
package com.valravia.education.model;

import com.alibaba.fastjson.JSON;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.common.lib.database.annotation.Transient;
import com.common.lib.model.DBEntity;

import java.util.ArrayList;

@Table(name = "teacher_detail")
public class TeacherDetail extends DBEntity {
	@Column(column = "number")
	public String number;
	@Column(column = "name")
	public String name;
	@Column(column = "sex")
	public int sex;
	@Column(column = "school_age")
	public String school_age;
	@Column(column = "slogan")
	public String slogan;
	@Column(column = "avatar")
	public String avatar;
	@Column(column = "audio")
	public String audio;
	@Column(column = "area")
	public String area;
	@Column(column = "address")
	public String address;
	@Column(column = "view_times")
	public int view_times;
	/**
	 * Not stored directly; its JSON form goes through setSkillStr and getSkillStr.
	 */
	@Transient
	public ArrayList<String> skill;
	@Column(column = "skill")
	public String skillStr;
	@Transient
	public ArrayList<String> certs;
	@Column(column = "certs")
	public String certsStr;
	@Column(column = "background")
	public String background;
	@Column(column = "other_info")
	public String other_info;
	@Transient
	public TeacherAlbum album;
	@Column(column = "album")
	private String albumDBStr;

	/**
	 * Fills skill from a JSON array of strings, leaving skillStr untouched.
	 */
	public void setSkillStr(String json) {
		skill = (ArrayList<String>) JSON.parseArray(json, String.class);
	}

	public String getSkillStr() {
		return JSON.toJSONString(skill);
	}

	public void setCertsStr(String json) {
		certs = (ArrayList<String>) JSON.parseArray(json, String.class);
	}

	public String getCertsStr() {
		return JSON.toJSONString(certs);
	}

	/**
	 * Parses the album column's JSON into album; getAlbumDBStr serializes album back, so the
	 * private string field is never read here.
	 */
	public void setAlbumDBStr(String json) {
		album = JSON.parseObject(json, TeacherAlbum.class);
	}

	public String getAlbumDBStr() {
		return JSON.toJSONString(album);
	}
}
