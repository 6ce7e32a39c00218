/*
 * Popup that moves or copies the files it was given into a folder. FolderListAdapter supplies the
 * folder list. Tapping a folder runs the move or copy chosen by mode on every file and closes the
 * popup. The new-folder button opens a name dialog, creates the folder through
 * HooniUtils.getFolderPath and, if that succeeds, applies the same move or copy to the new folder
 * and rebuilds the list. Each operation ends with a toast showing successes over total.
 */
package com.lorlato.autorepeat.file.list.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.file.list.adapter.list.FolderListAdapter;
import com.lorlato.autorepeat.util.HooniUtils;

import java.util.ArrayList;

/**
 * 폴더목록을 선택하기 위한 팝업
 * 
 * 
 */
public class FolerListChooserDialog extends BaseChooserDialog {

	/**
	 * Values for mode; any other value makes both click paths skip the file operation.
	 */
	public static final int MOVE = 1;
	public static final int COPY = 2;
	/** 1.move, 2.copy*/
	private int				mode;

	public FolerListChooserDialog(Context context, ArrayList<FileVo> list, int mode) {
		super(context, list);
		mContext = context;
		this.setMode(mode);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which builds and binds this adapter.
		this.setAdapter(new FolderListAdapter(mContext));
		this.setTitle(mContext.getResources().getString(R.string.choose_folder));
		this.setNewBtnText(mContext.getResources().getString(R.string.new_folder));
		
		super.onCreate(savedInstanceState);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	protected android.widget.AdapterView.OnItemClickListener onListClick() {
		return new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
				
				FileVo vo = (FileVo) parent.getAdapter().getItem(position);
				
				switch (mode) {
				case MOVE:
					excuteMove(vo);
					break;
				case COPY:
					executeCopy(vo);
					break;
				default:
					break;
				}

				// Dismissed whatever the outcome, including when mode matched neither case.
				FolerListChooserDialog.this.dismiss();
			}
		};
	}

	@Override
	protected void onNewBtnClick() {
		final Dialog dialog = new Dialog(mContext);

		dialog.setContentView(R.layout.dialog_input_playlist_name);
		dialog.setTitle("폴더 이름을 입력하세요");
		dialog.setCancelable(true);

		Button button = (Button) dialog.findViewById(R.id.cancel_dlg);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button newbutton = (Button) dialog.findViewById(R.id.create_playlist);
		newbutton.setText("폴더 생성하기");
		newbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputName = ((EditText) dialog.findViewById(R.id.input_playlist_name)).getText().toString();
				// An empty name only shows a toast and keeps the name dialog open for another try.
				if (inputName.length() == 0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.plz_insert_name), Toast.LENGTH_SHORT).show();
				} else {
					// create folder
					String newFolderPath = HooniUtils.getFolderPath(mContext, inputName, false);
					// A null path is reported as a creation conflict, and no files are moved or
					// copied.
					if (newFolderPath == null) {
						// err msg
						Toast.makeText(mContext, mContext.getResources().getString(R.string.conflict_create_folder), Toast.LENGTH_SHORT).show();
					} else {
						// 선택된 파일 이동 또는 복사
						FileVo vo = new FileVo(newFolderPath, FileVo.FOLDER);
						
						switch (mode) {
						case MOVE:
							excuteMove(vo);
							break;
						case COPY:
							executeCopy(vo);
							break;
						default:
							break;
						}
						dialog.dismiss();
						// Rebuilds the folder list so the new folder appears.
						FolerListChooserDialog.this.drawList();
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * 파일 이동
	 * 
	 * @param vo
	 *            폴더
	 */
	private void excuteMove(FileVo vo) {
		int count = 0;
		for (int i = 0; i < getFileList().size(); i++) {
			// Passes the destination folder path itself; unlike the copy path, no file name is
			// appended here.
			boolean suc = HooniUtils.moveFile(mContext, getFileList().get(i).getPath(), vo.getPath());
			if (suc) {
				count++;
			}
		}
		// Shows successes over total, so with 3 of 4 files moved the message contains 3/4.
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.moved_complete, count + "/" + getFileList().size()), Toast.LENGTH_LONG).show();
	}

	/**
	 * 파일 복제
	 * 
	 * @param vo
	 *            폴더
	 */
	private void executeCopy(FileVo vo) {
		int count = 0;
		for (int i = 0; i < getFileList().size(); i++) {
			// The destination is the folder path plus the source name, so /sdcard/Music and
			// song.mp3 give /sdcard/Music/song.mp3.
			String newFilePath = vo.getPath() + "/" + getFileList().get(i).getName();
			boolean suc = HooniUtils.copyFile(mContext, getFileList().get(i).getPath(), newFilePath);
			if (suc) {
				count++;
			} else {
				Log.e("hama", "file copy err " + newFilePath);			}
		}
		// Failures are only logged; the toast reports count over total, for example 2/3.
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.copy_complete, count + "/" + getFileList().size()), Toast.LENGTH_LONG).show();
	}

}
