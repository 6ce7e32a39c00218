/*
 * Lists the playlists except the first one. Tapping a row's play button copies that playlist into
 * playlist 1, marks its first item as playing and opens PlayControllerActivity on that file.
 */
package com.lorlato.autorepeat.file.list.adapter.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.player.PlayControllerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseListAdapter {

	public PlayListAdapter(Context context) {
		super(context);
		setOnRowPlayClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the PlaylistVo set by setListPlayBtnImage, which does this only while
				// optPrintPlay is true.
				PlaylistVo playlist = (PlaylistVo) v.getTag();
				
				PlaylistDao dao = new PlaylistDao(mContext);
				
				// reset the playing state of all items
				dao.clearIsPlaying();
				
				List<ItemVo> items = dao.getFileListFromPlayList(playlist.getPlaylistSn());
				// An empty playlist shows a message and returns before playlist 1 or playback is
				// touched, although the playing flags were already cleared.
				if (items.size() == 0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_playlist), Toast.LENGTH_LONG).show();
					dao.close();
					return;
				}
				// The items are copied into a List<FileVo> because a List<ItemVo> cannot be passed
				// where a List<FileVo> is expected.
				List<FileVo> sItems = new ArrayList<FileVo>();
				for (ItemVo item : items) {
					sItems.add(item);
				}
				dao.insertFileToCurPlayList(sItems);
				// The items are read back from playlist 1, and its first item is flagged as
				// playing and opened.
				items = dao.getFileListFromPlayList(1);
				dao.checkPlay(items.get(0));
				File file2Play = items.get(0).getFile();
				dao.close();
				
				Intent intent = new Intent(mContext, PlayControllerActivity.class);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// The MIME type is "audio/mp3" for every file, whatever its extension.
				String mimeType = "audio/mp3";
				intent.setDataAndType(Uri.fromFile(file2Play), mimeType);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public void setItemArr() {
		PlaylistDao dao = new PlaylistDao(mContext);
		ArrayList<PlaylistVo> plArr = dao.getPlayLists();
		dao.close();
		// Drops the first playlist returned; remove(0) throws IndexOutOfBoundsException when there
		// are none.
		plArr.remove(0);
		addAll(plArr);
	}
	
}
