/*
 * Popup that adds the files it was given to a playlist. PlayListAdapter lists the existing
 * playlists, and tapping one inserts the files through PlaylistDao, shows a toast and closes the
 * popup. The new-playlist button opens a name dialog with two actions, create only or create and
 * then add the files. Both actions go through createPlaylist(), which returns null on an empty or
 * conflicting name so that the name dialog stays open.
 */
package com.lorlato.autorepeat.file.list.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.exception.PlayListInsertException;
import com.lorlato.autorepeat.file.list.adapter.list.PlayListAdapter;

import java.util.ArrayList;

/**
 * 파일을 선택하면 추가되는 필레이리스트
 * 
 * 
 */
public class PlaylistChooseDialog extends BaseChooserDialog {
	
	public PlaylistChooseDialog(Context context, ArrayList<FileVo> list) {
		super(context, list);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which builds and binds this adapter.
		this.setAdapter(new PlayListAdapter(mContext));
		this.setTitle(mContext.getResources().getString(R.string.new_playlist_title));
		this.setNewBtnText(mContext.getResources().getString(R.string.new_playlist));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected android.widget.AdapterView.OnItemClickListener onListClick() {
		return new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
				// PlayListVo
				PlaylistVo vo = (PlaylistVo) parent.getAdapter().getItem(position);

				// ArrayList<FileVo>
				ArrayList<FileVo> fileList = PlaylistChooseDialog.this.getFileList();

				// addToPlaylist dismisses this popup after inserting.
				addToPlaylist(vo, fileList);
			}
		};
	}

	@Override
	protected void onNewBtnClick() {
		final Dialog dialog = new Dialog(mContext);

		dialog.setContentView(R.layout.dialog_input_playlist_name);
		dialog.setTitle(mContext.getResources().getString(R.string.plz_insert_name));
		dialog.setCancelable(true);

		// 1. cancel btn
		Button button = (Button) dialog.findViewById(R.id.cancel_dlg);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// 2. create btn
		Button newbutton = (Button) dialog.findViewById(R.id.create_playlist);
		newbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputName = ((EditText) dialog.findViewById(R.id.input_playlist_name)).getText().toString();
				
				PlaylistVo vo = createPlaylist(inputName);
			
				// Create-only closes the name dialog but leaves this popup open; its list rebuilds
				// when it regains focus, so the new playlist appears.
				if (vo != null) {
					dialog.dismiss();
				}
			}
		});
		
		// 3. insert & create btn
		Button newAddbutton = (Button) dialog.findViewById(R.id.create_add_playlist);
		newAddbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputName = ((EditText) dialog.findViewById(R.id.input_playlist_name)).getText().toString();
				PlaylistVo vo = createPlaylist(inputName);
				if (vo != null) {
					// addToPlaylist also dismisses this popup, so both dialogs close here.
					addToPlaylist(vo, PlaylistChooseDialog.this.getFileList());
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 플레이 리스트에 파일 추가 
	 * 
	 * @param vo
	 * @param fileList
	 */
	public void addToPlaylist(PlaylistVo vo, ArrayList<FileVo> fileList) {
		PlaylistDao dao = new PlaylistDao(mContext);
		dao.insertFileToPlayList(vo, fileList);
		dao.close();
		Toast.makeText(mContext, mContext.getResources().getString(R.string.insert_complete), Toast.LENGTH_SHORT).show();
		// Because it closes here, every caller ends the chooser after adding, whether the call
		// came from a row tap or from the create-and-add button.
		this.dismiss();
	}

	/**
	 * 재생목록 생성
	 * 
	 * @param strPlaylist 재생목록명
	 * @return PlaylistVo
	 */
	public PlaylistVo createPlaylist(String strPlaylist) {
		PlaylistVo vo = null;
		// An empty name shows a toast and returns null without opening a DAO.
		if (strPlaylist.length() == 0) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.plz_insert_name), Toast.LENGTH_SHORT).show();
		} else {
			PlaylistDao dao = new PlaylistDao(mContext);
			try {
				dao.createPlayList(strPlaylist);
			} catch (PlayListInsertException e) {
				// A PlayListInsertException is reported as a name conflict; the DAO is closed on
				// this path too before null is returned.
				dao.close();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.conflict_create_playlist), Toast.LENGTH_SHORT).show();
				return vo;
			}
			// Re-reads the new playlist by name, so the caller gets the stored record rather than
			// just the name.
			vo = dao.getPlayList(strPlaylist);
			dao.close();
		}
		return vo;
	}

}
