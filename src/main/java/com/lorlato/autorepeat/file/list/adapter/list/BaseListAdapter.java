/*
 * Fixes the row layout to list_row for every adapter in the browsing lists.
 */
package com.lorlato.autorepeat.file.list.adapter.list;

import android.content.Context;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.file.list.adapter.BaseFileListAdapter;

public abstract class BaseListAdapter extends BaseFileListAdapter {

	public BaseListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.list_row;
	}
	
}
