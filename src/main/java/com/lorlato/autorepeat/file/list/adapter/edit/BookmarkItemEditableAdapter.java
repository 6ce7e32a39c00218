/*
 * Fills the editable list with the bookmarks stored for one file, which is chosen by the path
 * given to the constructor.
 */
package com.lorlato.autorepeat.file.list.adapter.edit;

import android.content.Context;

import com.lorlato.autorepeat.common.list.model.BookmarkVo;
import com.lorlato.autorepeat.db.BookmarkDao;

import java.util.ArrayList;

public class BookmarkItemEditableAdapter extends BaseEditableAdapter {

	/**
	 * Used as the lookup key for getBookmarkItemList.
	 */
	private String filePath;
	
	public BookmarkItemEditableAdapter(Context context, String filePath) {
		super(context);
		this.filePath = filePath;
	}

	@Override
	public void setItemArr() {
		BookmarkDao dao = new BookmarkDao(mContext);
		ArrayList<BookmarkVo> fileArr = dao.getBookmarkItemList(filePath);
		dao.close();
		addAll(fileArr);
	}
	
}
