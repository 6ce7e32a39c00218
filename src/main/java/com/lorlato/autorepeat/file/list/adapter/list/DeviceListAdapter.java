/*
 * Lists the folder held in filepath, which defaults to external storage. It shows a ".." entry
 * first unless the folder is "/", then sorted subfolders, then sorted audio files. Hidden entries
 * and other file types are left out.
 */
package com.lorlato.autorepeat.file.list.adapter.list;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lorlato.autorepeat.common.list.model.FileVo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeviceListAdapter extends BaseListAdapter {

	private File filepath;
	private String[] filelist;
	/**
	 * This field hides the parent's mContext, so the constructor sets both.
	 */
	private Context mContext;
	
	public DeviceListAdapter(Context context) {
		super(context);
		
		mContext = context;
	}

	@Override
	public void setItemArr() {
		if (filepath == null) filepath = Environment.getExternalStorageDirectory();
		Log.d("HOONI", filepath.toString());
		filelist = filepath.list();
		// File.list() returns null when the path is not a readable directory, and an empty array
		// keeps the loop below safe.
		if (filelist == null) filelist = new String[0];
		// Only the root gets no parent entry.
		if (!filepath.getPath().equals("/")) {
			// prepend the parent directory entry
			String[] tmpfilelist = new String[filelist.length + 1];
			String path = "..";
			tmpfilelist[0] = path;
			System.arraycopy(filelist, 0, tmpfilelist, 1, filelist.length);
			filelist = tmpfilelist;
		}
		ArrayList<FileVo> dirArr = new ArrayList<FileVo>();
		ArrayList<FileVo> fileArr = new ArrayList<FileVo>();
		int idx = 0;
		if (filelist.length > 0 && "..".equals(filelist[0])) {
			// The ".." entry is stored with the current folder as its path.
			dirArr.add(new FileVo(filelist[0], filepath.getPath(), FileVo.FOLDER));
			idx++;
		}
		for (; idx < filelist.length; idx++) {
			// Names starting with a dot are hidden entries and are skipped.
			if (filelist[idx].charAt(0) == '.') continue;
			if (new File(filepath, filelist[idx]).isDirectory()) {
				dirArr.add(new FileVo(filelist[idx], filepath.getPath(), FileVo.FOLDER));
			}
			else {
				// The extension is whatever follows the last dot: "a.b.mp3" gives "mp3". A name
				// with no dot gives the whole name, because lastIndexOf returns -1 and -1 + 1 is
				// 0. The match is case-sensitive, so "x.MP3" is left out.
				String ext = filelist[idx].substring(filelist[idx].lastIndexOf('.') + 1, filelist[idx].length());
				if ("mp3".equals(ext) || "wav".equals(ext) || "m4a".equals(ext) || "ogg".equals(ext)) {
					fileArr.add(new FileVo(filelist[idx], filepath.getPath(), FileVo.MUSIC));
				}
			}
		}
		
		Comparator<FileVo> myComparator = new Comparator<FileVo>() {
			// Collator sorts names by the device locale rather than by raw character codes; ".."
			// is sorted along with the other folders.
			private final Collator collator = Collator.getInstance();
			@Override
			public int compare(FileVo object1, FileVo object2) {
				return collator.compare(object1.getName(), object2.getName());
			}
		};
		Collections.sort(dirArr, myComparator);
		Collections.sort(fileArr, myComparator);
		
		addAll(dirArr);
		addAll(fileArr);
	}

	public File getFilepath() {
		return filepath;
	}

	public void setFilepath(File filepath) {
		this.filepath = filepath;
	}

	public String[] getFilelist() {
		return filelist;
	}

	public void setFilelist(String[] filelist) {
		this.filelist = filelist;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
}
