/*
 * Playlist entry for a file: the path goes to FileVo with type MUSIC. It adds the item's serial,
 * its playlist's serial, a display priority and a playing flag, which stays false unless the
 * five-argument constructor sets it.
 */
package com.lorlato.autorepeat.common.list.model;

public class ItemVo extends FileVo {
	private int itemListSn;
	private int playListSn;
	private int displayPriority;
	private boolean isPlaying = false;

	/**
	 * Argument order is playlist serial first, then item serial, which is stored in itemListSn.
	 */
	public ItemVo(int playListSn, int itemSn, int displayPriority, String filePath) {
		super(filePath, MUSIC);
		this.itemListSn = itemSn;
		this.playListSn = playListSn;
		this.displayPriority = displayPriority;
	}
	
	public ItemVo(int playListSn, int itemSn, int displayPriority, String filePath, boolean isPlaying) {
		super(filePath, MUSIC);
		this.itemListSn = itemSn;
		this.playListSn = playListSn;
		this.displayPriority = displayPriority;
		this.isPlaying = isPlaying;
	}

	public int getItemSn() {
		return itemListSn;
	}

	public void setItemSn(int itemListSn) {
		this.itemListSn = itemListSn;
	}

	public int getPlayListSn() {
		return playListSn;
	}

	public void setPlayListSn(int playListSn) {
		this.playListSn = playListSn;
	}

	public int getDisplayPriority() {
		return displayPriority;
	}

	public void setDisplayPriority(int displayPriority) {
		this.displayPriority = displayPriority;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
