/*
 * Lists the items of one stored playlist for selection and makes each row's play control start
 * playback. setItemArr() loads the playlist with the given serial number and falls back to serial
 * 1 when it is not found. The row play listener copies the adapter's current items into the
 * current-play playlist, finds the tapped item in playlist 1 by name, marks it as playing and
 * opens PlayControllerActivity on its file.
 */
package com.lorlato.autorepeat.file.list.adapter.select;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.player.PlayControllerActivity;

import java.util.ArrayList;
import java.util.List;

public class ListItemSelectorAdapter extends BaseLstSelectorAdapter {
	private int	playListSn = 1;

	public ListItemSelectorAdapter(Context context, int playListSn) {
		super(context);
		this.playListSn = playListSn;
		
		this.setOnRowPlayClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FileVo type exnted
				ItemVo file = (ItemVo) v.getTag();

				// chg cur playlist
				List<FileVo>items = ListItemSelectorAdapter.this.getItems();
				
				PlaylistDao dao = new PlaylistDao(ListItemSelectorAdapter.this.mContext);
				// clear old cur playlist 
				dao.clearIsPlaying();
				// new playlist ( Cur PlayList )
				dao.insertFileToCurPlayList(items);
				
				//재생목록에 있는 열린 파일로 변경함
				ArrayList<ItemVo> fileListFromPlayList = dao.getFileListFromPlayList(1);
				// Matches by name only and keeps looping, so with duplicate names the last match
				// wins; with no match the tapped tag itself is used.
				for(ItemVo item : fileListFromPlayList){
					if(item.getName().equals(file.getName())){
						file = item;
					}
				}
				
				// When a name matched, checkPlay receives the record re-read from playlist 1
				// rather than the row's tag.
				dao.checkPlay(file);
				dao.close();
				
				// Jump to play view
				Intent intent = new Intent(ListItemSelectorAdapter.this.mContext, PlayControllerActivity.class);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file.getFile()), "audio/mp3");
				ListItemSelectorAdapter.this.mContext.startActivity(intent);		
			}
		});

	}

	@Override
	public void setItemArr() {
		// Get file list from DB (playlist)
		PlaylistDao dao = new PlaylistDao(mContext);
		PlaylistVo vo = dao.getPlayList(this.playListSn);
		// A missing playlist falls back to an empty PlaylistVo with serial 1, so files are
		// requested for serial 1 instead.
		if (vo == null) {
			vo = new PlaylistVo();
			vo.setPlaylistSn(1);
		}
		ArrayList<ItemVo> list = dao.getFileListFromPlayList(vo);

		dao.close();
		this.addAll(list);						
	}

	@Override
	protected int getRowLayout() {
		return R.layout.list_row;
	}	
	
}
