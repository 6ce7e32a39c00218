/*
 * Editor for the set of playlists. It gives the base editor a PlayListEditableAdapter. Reordering
 * writes 1-based display priorities taken from list position in one DAO call. Deleting removes a
 * whole PlaylistVo. Each operation uses its own PlaylistDao and closes it afterwards.
 */
package com.lorlato.autorepeat.file.list.activity.edit;

import android.os.Bundle;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.adapter.edit.PlayListEditableAdapter;

import java.util.ArrayList;

public class PlaylistEditorActivity extends BaseLstEditorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setEditableAdapter(new PlayListEditableAdapter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void modifyPriority(ArrayAdapter<FileVo> mAdapter) {
        ArrayList<PlaylistVo> arrPlaylist = new ArrayList<PlaylistVo>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
            FileVo file = mAdapter.getItem(i);
            // Every adapter item must be a PlaylistVo for this cast to succeed.
            PlaylistVo playlist = (PlaylistVo) file;
            // The first row gets priority 1, the fifth gets 5.
            playlist.setDisplayPriority(i + 1);
            arrPlaylist.add(playlist);
        }
        PlaylistDao dao = new PlaylistDao(getApplicationContext());
		dao.modifyPlaylistPriority(arrPlaylist);
		dao.close();
	}

	@Override
	protected void delete(FileVo vo) {
		PlaylistVo playlist = (PlaylistVo) vo;

		PlaylistDao dao = new PlaylistDao(this);
		// The whole PlaylistVo is handed to the DAO for removal.
		dao.deletePlaylist(playlist);
		dao.close();
	}
}
