/*
 * Lists the bookmarks of the file named by the "filePath" extra and plays one as soon as its row
 * is tapped, instead of toggling a check as the base list does. Playing clears the playing mark,
 * adds that single file to the current playlist and starts the player with the bookmark's stored
 * position. A custom action bar view holds an edit button that opens the bookmark editor for the
 * same file path.
 */
package com.lorlato.autorepeat.file.list.activity.select;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.BookmarkVo;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.activity.edit.BookmarkItemEditorActivity;
import com.lorlato.autorepeat.file.list.adapter.select.BookmarkItemSelectorAdapter;
import com.lorlato.autorepeat.player.PlayControllerActivity;
import com.lorlato.autorepeat.util.HooniUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkItemLstActivity  extends BaseLstSelectorActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String filePath = getIntent().getStringExtra("filePath");
		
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
        
        // The edit button is looked up only after the custom view is attached to the action bar.
        // With a KR locale, a localized image is swapped in.
        ImageButton btnEdit = (ImageButton) findViewById(R.id.btn_edit);
        String locale= HooniUtils.getLocale(this);
        if ("KR".equals(locale)) {
        	btnEdit.setImageResource(R.drawable.list_edit_kr);
        }
        btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), BookmarkItemEditorActivity.class);
				i.putExtra("filePath", filePath);
				startActivity(i);
				
			}
		});
	}
	
	@Override
	protected void setAdapter() {
		// The path is read from the intent here rather than in onCreate, because the base onCreate
		// calls setAdapter before this class's onCreate body runs.
		final String filePath = getIntent().getStringExtra("filePath");
		mAdapter = new BookmarkItemSelectorAdapter(this, filePath);
		mAdapter.build();
		
	}
	@Override
	protected AdapterView.OnItemClickListener rowClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				ListView listView = (ListView) parent;
				
				// BookmarkVo is added to a List of FileVo, so it is a FileVo subtype and can go
				// straight to the playlist DAO.
				BookmarkVo vo = (BookmarkVo) listView.getAdapter().getItem(position);
				List<FileVo> list = new ArrayList<FileVo>();
				list.add(vo);
		    	
		    	PlaylistDao dao = new PlaylistDao(mContext);
		    	dao.clearIsPlaying();
				dao.insertFileToCurPlayList(list);
		    	// The entry is re-read from the current playlist by path, so checkPlay and the
		    	// player get the row the DAO stored.
		    	topPriorityPlayFile = dao.findInCurPlaylist(vo.getPath());
				dao.checkPlay(topPriorityPlayFile);
				dao.close();
            
				Intent intent = new Intent(mContext, PlayControllerActivity.class); 
				intent.setAction(android.content.Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.fromFile( topPriorityPlayFile.getFile()), "audio/mp3");
			    // Passes the bookmark's saved position as an extra so the player can start from
			    // it.
			    intent.putExtra("startPosition", vo.getPosition());
			    mContext.startActivity(intent);
			    
			    topPriorityPlayFile = null;
				
			}
		};
	}

}
