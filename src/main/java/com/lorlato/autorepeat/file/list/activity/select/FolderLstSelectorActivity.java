/*
 * Lists the folder given by the "path" extra with the base selection actions, and sets menus only
 * for the part-selected and all-selected states. The unselected menu stays 0, so no menu shows
 * while nothing is checked. The platform action bar gets an up button, the unselected icon and an
 * empty title.
 */
package com.lorlato.autorepeat.file.list.activity.select;

import android.app.ActionBar;
import android.os.Bundle;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.file.list.adapter.select.FolderLstSelectorAdapter;

public class FolderLstSelectorActivity extends BaseLstSelectorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPartSelectedMenuRes(R.menu.folder_selector_selected);
		setAllSelectedMenuRes(R.menu.folder_selector_all_selected);
		
		final ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setIcon(getUnselectedIconRes());
		ab.setTitle("");
		
		ab.show();
	}

	@Override
	protected void setAdapter() {
		String folderPath = getIntent().getStringExtra("path");
		mAdapter = new FolderLstSelectorAdapter(this, folderPath);
		mAdapter.build();
	}
}
