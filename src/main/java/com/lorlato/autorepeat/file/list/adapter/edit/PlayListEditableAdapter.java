/*
 * Lists the stored playlists for editing and leaves out the first entry that getPlayLists returns.
 */
package com.lorlato.autorepeat.file.list.adapter.edit;

import android.content.Context;

import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.db.PlaylistDao;

import java.util.ArrayList;

public class PlayListEditableAdapter extends BaseEditableAdapter {

	public PlayListEditableAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItemArr() {
		PlaylistDao dao = new PlaylistDao(mContext);
		ArrayList<PlaylistVo> plArr = dao.getPlayLists();
		dao.close();
		// Drops the first playlist; on an empty list remove(0) throws IndexOutOfBoundsException.
		plArr.remove(0);
		addAll(plArr);
	}
	
}
