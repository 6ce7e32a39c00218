/*
 * Playlist entry of type LIST with a serial number, a name and a display priority. The name is
 * kept both in listName and in FileVo's name so toString shows it, and getKey returns the serial.
 */
package com.lorlato.autorepeat.common.list.model;

public class PlaylistVo extends FileVo {
	private int playlistSn;
	private String listName;
	private int displayPriority;

	/**
	 * Leaves type at 0 and every field unset.
	 */
	public PlaylistVo() {
	}

	public PlaylistVo(int listSn, String listName, int displayPriority) {
		super(LIST);
		this.name = listName;
		this.playlistSn = listSn;
		this.listName = listName;
		this.displayPriority = displayPriority;
	}

	@Override
	public int getKey() {
		return playlistSn;
	}

	public int getDisplayPriority() {
		return displayPriority;
	}

	public void setDisplayPriority(int displayPriority) {
		this.displayPriority = displayPriority;
	}

	public int getPlaylistSn() {
		return playlistSn;
	}

	public void setPlaylistSn(int playlistSn) {
		this.playlistSn = playlistSn;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}
}
