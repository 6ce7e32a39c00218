/*
 * Value object for one bookmark: besides the file path it keeps a serial number, group number,
 * position, time string and display priority. The constructor passes the path to FileVo with type
 * BOOKMARK, which builds the File and takes the file name as name; the given name then overwrites
 * it.
 */
package com.lorlato.autorepeat.common.list.model;

public class BookmarkVo extends FileVo {

	public BookmarkVo(int bookmarkSn, int groupSn, String name, String filePath, int position, String time, int displayPriority) {
		super(filePath, FileVo.BOOKMARK);
		this.bookmarkSn = bookmarkSn;
		this.groupSn = groupSn;
		this.name = name;
		this.position = position;
		this.time = time;
		this.displayPriority = displayPriority;
	}
	private int bookmarkSn;
	private int groupSn;
	private int position;
	private String time;
	private int displayPriority;

	public int getBookmarkSn() {
		return bookmarkSn;
	}
	public void setBookmarkSn(int bookmarkSn) {
		this.bookmarkSn = bookmarkSn;
	}
	public int getGroupSn() {
		return groupSn;
	}
	public void setGroupSn(int groupSn) {
		this.groupSn = groupSn;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getDisplayPriority() {
		return displayPriority;
	}
	public void setDisplayPriority(int displayPriority) {
		this.displayPriority = displayPriority;
	}
}
