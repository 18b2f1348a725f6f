/*
 * Maps one row of the country_phone_num table to an entity through the database library's column
 * annotations, each of its four string fields bound to a column of the same name.
 */
package com.valravia.education.model;

import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.common.lib.model.DBEntity;

import java.io.Serializable;

@Table(name = "country_phone_num")
public class CountryPhoneNumItem extends DBEntity implements Serializable {
	@Column(column = "pic")
	public String pic;

	@Column(column = "text")
	public String text;

	@Column(column = "code")
	public String code;

	@Column(column = "value")
	public String value;
}
