/*
 * Dialog that lets the user browse folders and pick a lyric file. The adapter lists the current
 * folder. Tapping a folder points the adapter there and rebuilds it in place. Tapping a file hands
 * it to the registered OnLrcClickListener and closes the dialog.
 */
package com.lorlato.autorepeat.lyrics.select;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.lyrics.select.adpater.LycSelectAdapter;
import com.lorlato.autorepeat.lyrics.select.listener.OnLrcClickListener;

import java.io.File;

public class LrcSelectDialog extends Dialog implements OnItemClickListener {

	private Context mContext;
	private String filePath;
	private LycSelectAdapter mAdapter;
	protected ListView list;
	private OnLrcClickListener onLrcClickListener;

	public LrcSelectDialog(Context context, String filePath) {
		super(context);
		this.mContext = context;
		this.filePath = filePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_select_lrc);
		setTitle(R.string.select_lrc_title);

		// The adapter is built from filePath's folder before it is attached, so the first listing
		// appears when the dialog opens.
		mAdapter = new LycSelectAdapter(mContext, filePath);
		mAdapter.build();
		list = (ListView) findViewById(R.id.list_filelist);
		list.setAdapter(mAdapter);

		list.setOnItemClickListener(this);

		Button button = (Button) findViewById(R.id.cancel_dlg);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		super.onCreate(savedInstanceState);
	}

	public void dismiss(View v) {
		dismiss();
	}

	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		String curString = ((FileVo) (a.getAdapter()).getItem(position)).getPath();
		String selection = ((FileVo) (a.getAdapter()).getItem(position)).getName();

		File selFile;

		// The ".." row is resolved from the adapter's current folder rather than from its own
		// path, so it climbs exactly one level.
		if ("..".equals(selection)) {
			selFile = mAdapter.getFilepath().getParentFile();
		} else {
			selFile = new File(curString, selection);
		}

		if (selFile.isDirectory()) {
			mAdapter.setFilepath(selFile);
			mAdapter.build();
		} else if (null != onLrcClickListener) {
			onLrcClickListener.onClick(selFile);
			dismiss();
		}

	}

	// 콜백메서드
	public OnLrcClickListener getOnLrcClickListener() {
		return onLrcClickListener;
	}

	public void setOnLrcClickListener(OnLrcClickListener onLrcClickListener) {
		this.onLrcClickListener = onLrcClickListener;
	}

}
