/*
 * Carries one image as a remote URL, a local path and a description.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class ImageItem implements BaseModel, Serializable {
	public String imageUrl;
	public String imagePath;
	public String imageDesc;
}
