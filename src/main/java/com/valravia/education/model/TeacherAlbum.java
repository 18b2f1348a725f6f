/*
 * Summarizes a teacher album: photo and video counts plus the list of media entries.
 */
package com.valravia.education.model;

import com.common.lib.model.BaseModel;

import java.util.ArrayList;

public class TeacherAlbum implements BaseModel {
	public int photo_count;
	public int video_count;
	public ArrayList<AlbumMediaListItem> media_list;
}
