/*
 * Adds row selection to the file list adapter. build() sizes a flag array to the item count,
 * getView() copies each drawn row's checked state from the hosting ListView into it and tints
 * checked rows, and getSelectedItem() returns the items whose flags are set.
 */
package com.lorlato.autorepeat.file.list.adapter.select;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.file.list.adapter.BaseFileListAdapter;

import java.util.ArrayList;

public abstract class BaseLstSelectorAdapter extends BaseFileListAdapter {
	protected boolean[]		selectedList; // chkbox
	
	public BaseLstSelectorAdapter(Context context) {
		super(context);
	}

	@Override
	public void build() {
		super.build();
		// getView indexes this array by position, so build() must run again whenever the item
		// count changes.
		selectedList = new boolean[this.getCount()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		// Reset first because convertView may be a recycled row that still carries an earlier
		// highlight.
		v.setBackgroundColor(Color.TRANSPARENT);

		// The parent must be a ListView or this cast throws.
		ListView listView = (ListView) parent;

		if (listView.isItemChecked(position)) {
			selectedList[position] = true;
			v.setBackgroundColor(v.getContext().getResources().getColor(android.R.color.tab_indicator_text));
		} else {
			selectedList[position] = false;
		}
		return v;
	}
	
	@Override
	protected int getRowLayout() {
		return R.layout.list_row;
	}
	
	/**
	 * Get selected item arr
	 * 
	 * @return
	 */
	public ArrayList<FileVo> getSelectedItem() {
		ArrayList<FileVo> list = new ArrayList<FileVo>();
		// Only reflects rows that getView has drawn since the last build, because that is the only
		// place the flags are written.
		for (int i = 0; i < selectedList.length; i++) {
			if (selectedList[i]) {
				list.add(this.getItem(i));
			}
		}
		return list;
	}	
}
