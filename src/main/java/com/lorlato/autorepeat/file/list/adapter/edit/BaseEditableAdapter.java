package com.lorlato.autorepeat.file.list.adapter.edit;

import android.content.Context;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.file.list.adapter.BaseFileListAdapter;

/**
 * Editable adapters share list_row_editable, which holds dir_icon, main_tv and the drag handle
 * list_row_draganddrop_touchview.
 */
public abstract class BaseEditableAdapter extends BaseFileListAdapter {

	public BaseEditableAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.list_row_editable;
	}

}
