/*
 * Editor for the items of one playlist, chosen by the "playlistSn" intent extra. Reordering
 * assigns 1-based display priorities from list position and saves them in one DAO call. Deleting
 * removes a single ItemVo from the playlist. Both open and close their own PlaylistDao.
 */
package com.lorlato.autorepeat.file.list.activity.edit;

import android.os.Bundle;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.adapter.edit.ListItemEditableAdapter;

import java.util.ArrayList;

public class ListItemEditorActivity extends BaseLstEditorActivity {

	/**
	 * Defaults to 1, and getIntExtra below also falls back to 1 when the extra is missing.
	 */
	private int playlistSn = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        playlistSn = getIntent().getIntExtra("playlistSn", 1);
        setEditableAdapter(new ListItemEditableAdapter(this, playlistSn));
        super.onCreate(savedInstanceState);
    }

	@Override
    protected void modifyPriority(ArrayAdapter<FileVo> mAdapter) {
		ArrayList<ItemVo> arrItem = new ArrayList<ItemVo>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			FileVo file = mAdapter.getItem(i);
			// Every adapter item must be an ItemVo for this cast to succeed.
			ItemVo item = (ItemVo) file;
			// Position i maps to priority i + 1, so a three-item list is saved as 1, 2, 3.
			item.setDisplayPriority(i + 1);
			arrItem.add(item);
		}
        PlaylistDao dao = new PlaylistDao(getApplicationContext());
		dao.modifyItemPriority(arrItem);
		dao.close();
    }

	@Override
	protected void delete(FileVo vo) {
		ItemVo item = (ItemVo) vo;
		
		PlaylistDao dao = new PlaylistDao(this);
		// Removal is given the whole ItemVo, not just an id.
		dao.deleteFileFromPlaylist(item);
		
		dao.close();
	}

}
