/*
 * Bundles social account credentials: sns type, open id, access token, expiry as a string and
 * union id.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

public class SnsInfo implements BaseModel {
	public String sns_type;
	public String openid;
	public String access_token;
	public String expires_in;
	public String unionid;
}
