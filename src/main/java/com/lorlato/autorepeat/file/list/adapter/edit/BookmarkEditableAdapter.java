/*
 * Fills the editable list with the bookmark entries from BookmarkDao, closing the DAO before the
 * items are added.
 */
package com.lorlato.autorepeat.file.list.adapter.edit;

import android.content.Context;

import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.db.BookmarkDao;

import java.util.ArrayList;

public class BookmarkEditableAdapter extends BaseEditableAdapter {

	public BookmarkEditableAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItemArr() {
		BookmarkDao dao = new BookmarkDao(mContext);
		ArrayList<FileVo> fileArr = dao.getBookmarkList();
		dao.close();
		addAll(fileArr);
	}
	
}
