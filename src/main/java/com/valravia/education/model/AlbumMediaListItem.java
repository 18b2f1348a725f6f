/*
 * Holds one media entry of a teacher album, with its image, size, type and creation time.
 */
package com.valravia.education.model;

public class AlbumMediaListItem {
	public int id;
	public String name;
	public String type;
	public String img;
	public int width;
	public int height;
	public String create_time;
}
