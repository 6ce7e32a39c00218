/*
 * Asks MediaStore for every folder on external storage that holds music and adds each folder as a
 * FOLDER item.
 */
package com.lorlato.autorepeat.file.list.adapter.list;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorlato.autorepeat.common.list.model.FileVo;

public class FolderListAdapter extends BaseListAdapter {

	public FolderListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItemArr() {
		ContentResolver cr = mContext.getContentResolver();

		// distinct folder paths of music files (file name stripped from the path)
		String[] projection = new String[]{ 
			      "distinct replace(" + MediaStore.Audio.Media.DATA + ", " + MediaStore.Audio.Media.DISPLAY_NAME + ", '')"
			};
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		
		// Rows are ordered by the full file path, which groups folders by their path.
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				projection, selection, null, MediaStore.Audio.Media.DATA);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String path = cursor.getString(0);
				add(new FileVo(path, FileVo.FOLDER));
			}

			cursor.close();
		}
	}
	
}
