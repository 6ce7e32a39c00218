/*
 * Editor for the bookmarks inside one file, whose path comes from the "filePath" intent extra. On
 * reorder it numbers each bookmark by its position and saves the whole list. On delete it removes
 * one bookmark by its serial number. Each operation opens and closes its own BookmarkDao.
 */
package com.lorlato.autorepeat.file.list.activity.edit;

import android.os.Bundle;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.lorlato.autorepeat.common.list.model.BookmarkVo;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.db.BookmarkDao;
import com.lorlato.autorepeat.file.list.adapter.edit.BookmarkItemEditableAdapter;

import java.util.ArrayList;

public class BookmarkItemEditorActivity extends
		BaseLstEditorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // getStringExtra returns null if the extra is absent, and that null goes straight to the
        // adapter.
        String filePath = getIntent().getStringExtra("filePath");
        setEditableAdapter(new BookmarkItemEditableAdapter(this, filePath));
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void modifyPriority(ArrayAdapter<FileVo> mAdapter) {
		ArrayList<BookmarkVo> arrItem = new ArrayList<BookmarkVo>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			FileVo file = mAdapter.getItem(i);
			// Assumes every adapter item is a BookmarkVo; any other FileVo throws
			// ClassCastException.
			BookmarkVo item = (BookmarkVo) file;
			// Priorities are 1-based: the item at position 0 gets 1 and the one at position 2 gets
			// 3.
			item.setDisplayPriority(i + 1);
			arrItem.add(item);
		}
		BookmarkDao dao = new BookmarkDao(getApplicationContext());
		dao.modifyItemPriority(arrItem);
		dao.close();
	}

	@Override
	protected void delete(FileVo vo) {
		BookmarkVo bookmarkVo = (BookmarkVo) vo;
		BookmarkDao dao = new BookmarkDao(getApplicationContext());
		// Deletion goes by getBookmarkSn, not by path.
		dao.deleteBookmark(bookmarkVo.getBookmarkSn());
		dao.close();
	}
    
}
