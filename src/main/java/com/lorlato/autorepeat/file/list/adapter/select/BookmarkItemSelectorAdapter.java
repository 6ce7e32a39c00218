/*
 * Supplies setItemArr() with the bookmark items stored for filePath, read through BookmarkDao and
 * added to the adapter.
 */
package com.lorlato.autorepeat.file.list.adapter.select;

import android.content.Context;

import com.lorlato.autorepeat.common.list.model.BookmarkVo;
import com.lorlato.autorepeat.db.BookmarkDao;

import java.util.ArrayList;

public class BookmarkItemSelectorAdapter extends BaseLstSelectorAdapter {
	String			filePath;

	public BookmarkItemSelectorAdapter(Context context, String filePath) {
		super(context);
		
		this.filePath = filePath;
	}

	@Override
	public void setItemArr() {
		BookmarkDao dao = new BookmarkDao(mContext);
		ArrayList<BookmarkVo> list = dao.getBookmarkItemList(filePath);
		// Closed as soon as the list is fetched, because the adapter keeps only the returned
		// objects.
		dao.close();
		this.addAll(list);						
	}

}
