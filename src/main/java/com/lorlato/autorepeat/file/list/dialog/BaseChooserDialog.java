/*
 * Base for popups that show a list and act on a file list handed in at construction. Subclasses
 * must call setAdapter() before super.onCreate(), because onCreate builds that adapter through
 * drawList() and binds it to the list_playlist ListView. onCreate also connects row taps to the
 * listener from onListClick(), the cancel button to cancel(), and the second button, labelled with
 * getNewBtnText(), to onNewBtnClick(). Each time the window regains focus the adapter is built
 * again, so data changed by a nested dialog shows up.
 */
package com.lorlato.autorepeat.file.list.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.file.list.adapter.BaseFileListAdapter;

import java.util.ArrayList;

/**
 * 리스트에서 아이템을 선택하는 팝업공통 Base
 * 
 *
 */
public abstract class BaseChooserDialog extends Dialog {
	/**New playlist btn 명칭 */
	private String				newBtnText;
	/**Context */
	protected Context			mContext;
	/**Adepter */
	private BaseFileListAdapter	mAdapter;
	/**List */
	protected ListView			list;
	/**팝업으로부터 전달받은 파일목록 */
	private ArrayList<FileVo>	fileList;
	
	public BaseChooserDialog(Context context, ArrayList<FileVo> list) {
		super(context);
		mContext = context;
		this.setFileList(list);
	}
	
	protected BaseFileListAdapter getAdapter() {
		return mAdapter;
	}
	protected void setAdapter(BaseFileListAdapter _adapter) {
		this.mAdapter = _adapter;
	}
	
	public ArrayList<FileVo> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<FileVo> fileList) {
		this.fileList = fileList;
	}	
	
	public String getNewBtnText() {
		// Returns an empty label rather than null when no text was set.
		return newBtnText == null ? "": newBtnText;
	}

	public void setNewBtnText(String confirmBtnText) {
		this.newBtnText = confirmBtnText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads back whatever the subclass stored; if none was set, drawList() on the next line
		// throws a NullPointerException.
		mAdapter = this.getAdapter();
		this.drawList();
		
		setContentView(R.layout.dialog_show_playlist);
		this.setCancelable(true);

		list = (ListView) findViewById(R.id.list_playlist);
		list.setAdapter(mAdapter);

		// 1.Listener list click
		list.setOnItemClickListener(this.onListClick());
		
		Button button = (Button) findViewById(R.id.cancel_dlg);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		Button newbutton = (Button) findViewById(R.id.new_playlist);
		newbutton.setText(this.getNewBtnText());
		newbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNewBtnClick();
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Rebuilt on each focus gain, for example after a name-input dialog closes, so newly
		// created entries appear.
		if (hasFocus) {
			this.drawList();
		}
		super.onWindowFocusChanged(hasFocus);
	}	

	/**
	 * List 구성
	 */
	public void drawList() {
		mAdapter.build();
	}
	/**
	 * New button click
	 */
	protected abstract void onNewBtnClick();
	
	/**
	 * 리스트 선택
	 * @return
	 */
	protected abstract android.widget.AdapterView.OnItemClickListener onListClick();
}
