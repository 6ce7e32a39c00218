/*
 * Shows the bookmarked files from BookmarkDao in the browsing list.
 */
package com.lorlato.autorepeat.file.list.adapter.list;

import android.content.Context;

import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.db.BookmarkDao;

import java.util.ArrayList;

public class BookmarkListAdapter extends BaseListAdapter {

	public BookmarkListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItemArr() {
		BookmarkDao dao = new BookmarkDao(mContext);
		ArrayList<FileVo> bmArr = dao.getBookmarkList();
		dao.close();
		addAll(bmArr);
	}
	
}
