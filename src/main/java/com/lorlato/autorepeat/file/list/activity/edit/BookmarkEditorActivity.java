/*
 * Editor for bookmark groups, one per file path. It gives the base editor a
 * BookmarkEditableAdapter, and on reorder or delete it writes the change through a BookmarkDao
 * that is opened and closed for each call.
 */
package com.lorlato.autorepeat.file.list.activity.edit;

import android.os.Bundle;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.db.BookmarkDao;
import com.lorlato.autorepeat.file.list.adapter.edit.BookmarkEditableAdapter;

import java.util.ArrayList;

public class BookmarkEditorActivity extends BaseLstEditorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setEditableAdapter(new BookmarkEditableAdapter(this));
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void modifyPriority(ArrayAdapter<FileVo> mAdapter) {
		// Only the paths are collected, in adapter order, so the new priority is the list's order
		// rather than an explicit number per group.
		ArrayList<String> arrFilePath = new ArrayList<String>();
		for(int i=0; i<mAdapter.getCount(); i++){
			arrFilePath.add(mAdapter.getItem(i).getPath());
		}
		
		BookmarkDao dao = new BookmarkDao(getApplicationContext());
		dao.modifyGroupPriority(arrFilePath);
		dao.close();
	}

	@Override
	protected void delete(FileVo vo) {
		BookmarkDao dao = new BookmarkDao(getApplicationContext());
		// A group is identified by its file path alone.
		dao.deleteBookmarkGroup(vo.getPath());
		dao.close();
	}
}
