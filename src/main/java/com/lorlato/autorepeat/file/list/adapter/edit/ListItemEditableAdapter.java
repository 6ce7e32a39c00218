/*
 * Fills the editable list with the items of one playlist and colours each title by its playing
 * flag. Orange marks the item that is playing and light grey marks the others.
 */
package com.lorlato.autorepeat.file.list.adapter.edit;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.db.PlaylistDao;

import java.util.ArrayList;

public class ListItemEditableAdapter extends BaseEditableAdapter {

	/**
	 * The constructor always overwrites this default.
	 */
	private int playListSn = 1;
	
	public ListItemEditableAdapter(Context context, int playListSn) {
		super(context);
		this.playListSn = playListSn;
	}

	@Override
	public void setItemArr() {
		PlaylistDao dao = new PlaylistDao(mContext);
		PlaylistVo playlist = dao.getPlayList(playListSn);
		// An unknown number falls back to a playlist object with number 1.
		if (playlist == null) {
			playlist = new PlaylistVo();
			playlist.setPlaylistSn(1);
		}
		ArrayList<ItemVo> fileArr = dao.getFileListFromPlayList(playlist);
		addAll(fileArr);
		dao.close();
	}
	
	@Override
	protected void setListText(TextView txtView, FileVo file) {
	  super.setListText(txtView, file);
	  if (txtView == null) return;

	  // setItemArr adds only ItemVo objects, so this cast holds for rows it loaded.
	  ItemVo item = (ItemVo)file;
	  if (item.isPlaying())
	  {
		  txtView.setTextColor(Color.rgb(200, 100, 0));
	  }
	  else
	  {
		  txtView.setTextColor(Color.rgb(200, 200, 200));
	  }
	}
}
