/*
 * Base list entry holding a path, a display name, a File and a type code (LIST, FOLDER, MUSIC or
 * BOOKMARK) that subclasses set through its constructors. Constructors that take a path build a
 * File and take the name from its last segment. The constructors taking a name and a path store
 * both as given and leave file null.
 */
package com.lorlato.autorepeat.common.list.model;

import java.io.File;

public class FileVo {

	public static final int LIST = 1;
	public static final int FOLDER = 2;
	public static final int MUSIC = 3;
	public static final int BOOKMARK = 4;

	protected String path;
	protected String name;
	protected File file;
	protected int type;
	@Deprecated
	private String artist;

	public FileVo() {
	}

	@Deprecated
	public FileVo(String path) {
		this.path = path;
		file = new File(path);
		name = file.getName();
	}

	public FileVo(int type) { // use for LIST
		this.type = type;
	}

	public FileVo(String path, int type) {
		this.path = path;
		file = new File(path);
		name = file.getName();
		this.type = type;
	}

	public FileVo(String name, String path, int type) {
		this.name = name;
		this.path = path;
		this.type = type;
	}

	@Deprecated
	public FileVo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	@Deprecated
	public FileVo(String name, String artist, String path) {
		this.name = name;
		this.artist = artist;
		this.path = path;
	}

	/**
	 * Returns -1 here; PlaylistVo overrides it to return its serial.
	 */
	public int getKey(){
		return -1;
	}

	public String getShortPath() {
		String shortPath = path;
		// Drops the first path segment and the file name: "/sdcard/Music/a.mp3" gives "/Music". A
		// path with no '/' after index 0 makes substring throw.
		shortPath = shortPath.substring(shortPath.indexOf('/', 1), shortPath.lastIndexOf('/'));
		return shortPath;
	}

	public String getArtist() {
		return artist;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public File getFile() {
		// Builds a new File from path on each call rather than returning the file field.
		return new File(path);
	}

	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Returns the parent folder's name: "/sdcard/Music/a.mp3" gives "Music". A path without '/'
	 * throws inside the try and yields the empty string, as does null.
	 */
	protected String path2Name(String path) {
		String parentName = "";
		if (path == null) {
			return parentName;
		}

		try {
			String parentPath = path.substring(0, path.lastIndexOf('/'));
			parentName = parentPath.substring(parentPath.lastIndexOf('/') + 1, parentPath.length());
		} catch (NullPointerException e) {
		} catch (StringIndexOutOfBoundsException e) {
		}
		return parentName;
	}

}
