/*
 * Shows the items of the playlist whose number arrives in the "playlistSn" extra, with the base
 * selection actions and menus set for the part-selected and all-selected states. A custom action
 * bar view carries an edit button that opens the playlist editor for the same number.
 */
package com.lorlato.autorepeat.file.list.activity.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.file.list.activity.edit.ListItemEditorActivity;
import com.lorlato.autorepeat.file.list.adapter.select.ListItemSelectorAdapter;
import com.lorlato.autorepeat.util.HooniUtils;

public class ListItemSelectorActivity extends BaseLstSelectorActivity {
	private int playlistSn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must be read before super.onCreate, because the base onCreate calls setAdapter, which
		// builds the adapter from playlistSn. Defaults to 1 when the extra is absent.
		playlistSn = this.getIntent().getIntExtra("playlistSn", 1);
		super.onCreate(savedInstanceState);
		setPartSelectedMenuRes(R.menu.playlist_selector_selected);
		setAllSelectedMenuRes(R.menu.playlist_selector_all_selected);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(R.drawable.icon2);
        actionBar.setSubtitle("back");

        ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.FILL_PARENT,
            ActionBar.LayoutParams.FILL_PARENT);

        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_playlist_selector, null);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customNav, lp1);
        // The edit button is looked up after the custom view is attached to the action bar. With a
        // KR locale, a localized image is used.
        ImageButton btnEdit = (ImageButton) findViewById(R.id.btn_edit);
        String locale= HooniUtils.getLocale(this);
        if ("KR".equals(locale)) {
        	btnEdit.setImageResource(R.drawable.list_edit_kr);
        }
        btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ListItemEditorActivity.class);
				i.putExtra("playlistSn", playlistSn);
				startActivity(i);
				
			}
		});
	}

	@Override
	protected void setAdapter() {
		mAdapter = new ListItemSelectorAdapter(this, playlistSn);
		// setOptPrintPlay is applied before build so the built rows take it into account.
		mAdapter.setOptPrintPlay(true);
		mAdapter.build();
	}

}
