/*
 * Fills the selectable list from the media store. setItemArr() queries external audio whose DATA
 * path starts with folderPath, sorted by display name, and adds one music FileVo per row.
 */
package com.lorlato.autorepeat.file.list.adapter.select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorlato.autorepeat.common.list.model.FileVo;

public class FolderLstSelectorAdapter extends BaseLstSelectorAdapter {
	String		folderPath;
	
	public FolderLstSelectorAdapter(Context context, String folderPath) {
		super(context);
		this.folderPath = folderPath; 
	}

	@Override
	public void setItemArr() {
		ContentResolver resolver = mContext.getContentResolver();

		// Row filter 
		String where = MediaStore.Audio.Media.DATA + " like " + "? ";
		// The trailing % makes this a prefix match, so /sdcard/Music matches /sdcard/Music/a.mp3
		// and also /sdcard/Music/live/b.mp3 in a subfolder.
		String[] whereArgs = { folderPath + "%" };
		
		// Row to get
		String[]		folderColumn= {
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA,
				};		
		
		Cursor audioListCursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				folderColumn,
				where,
				whereArgs ,
				MediaStore.Audio.Media.DISPLAY_NAME);
		
		if (audioListCursor != null) {
			while (audioListCursor.moveToNext()) {
				// Column indexes follow folderColumn, where 0 is DISPLAY_NAME and 2 is DATA.
				String fileName = audioListCursor.getString(0);
				String filePath = audioListCursor.getString(2);
				FileVo dto = new FileVo(fileName, filePath, FileVo.MUSIC);
				this.add(dto);
			}
			audioListCursor.close();		
		}
	}

}
