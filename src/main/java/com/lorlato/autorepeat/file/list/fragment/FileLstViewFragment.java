/*
 * Shows one of four lists (playlists, device files, folders or bookmarks) and opens the matching
 * screen when an item is tapped. The style is set through setListStyle before the view is created,
 * or read back from saved state under "style". onCreateView then calls one set*View method, which
 * creates that style's adapter, builds it, attaches a click listener and calls setAlphaAdapter.
 * Device clicks browse inside this fragment, going into directories or up on "..", and send files
 * to the player. The other styles start a selector or list activity with the item's path or
 * playlist number.
 */
package com.lorlato.autorepeat.file.list.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.lorlato.autorepeat.common.list.fragment.BaseLstViewFragment;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.file.list.activity.select.BookmarkItemLstActivity;
import com.lorlato.autorepeat.file.list.activity.select.FolderLstSelectorActivity;
import com.lorlato.autorepeat.file.list.activity.select.ListItemSelectorActivity;
import com.lorlato.autorepeat.file.list.adapter.BaseFileListAdapter;
import com.lorlato.autorepeat.file.list.adapter.list.BookmarkListAdapter;
import com.lorlato.autorepeat.file.list.adapter.list.DeviceListAdapter;
import com.lorlato.autorepeat.file.list.adapter.list.FolderListAdapter;
import com.lorlato.autorepeat.file.list.adapter.list.PlayListAdapter;
import com.lorlato.autorepeat.player.PlayControllerActivity;

import java.io.File;

public class FileLstViewFragment extends BaseLstViewFragment {
	public static enum ListStyle {
		PLAYLIST
		,DEVICE
		,FOLDER
		,BOOKMARK
		;
	}
	
	/**
	 * Must be non-null by the time onCreateView reaches the switch, since switching on a null enum
	 * throws NullPointerException; it comes either from setListStyle or from the saved "style"
	 * string.
	 */
	protected ListStyle mStyle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (savedInstanceState != null) {
			String savedStyle = savedInstanceState.getString("style");
			// A missing or empty saved value keeps whatever setListStyle stored; a saved value was
			// written with name(), so valueOf maps it back to the same constant.
			if (savedStyle != null && !"".equals(savedStyle)) {
				mStyle = ListStyle.valueOf(savedInstanceState.getString("style"));
			}
		}
		
		switch (mStyle) {
			case PLAYLIST: {
				setPlaylistView();
				break;
			}
			case DEVICE: {
				setDeviceListView();
				break;
			}
			case FOLDER: {
				setFolderListView();
				break;
			}
			case BOOKMARK: {
				setBookmarkListView();
				break;
			}
			default: { }
		}
		
		return rootView;
	}
	
    @Override
    public void onResume() {
        // The adapter already ran build in its set*View method; every later resume runs build
        // again before the base class resumes, so the list is rebuilt after a launched activity
        // returns.
        if (mAdapter != null) {
        	mAdapter.build();
        }
        super.onResume();
    }	

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mStyle != null) {
            // Only the enum's name is saved; the adapter, its current directory and the listeners
            // are recreated from the style on the next onCreateView.
            outState.putString("style", mStyle.name());
        }
        super.onSaveInstanceState(outState);
    }
    
	//------------------------------------------------------------------
	// Getter & Setter
	//------------------------------------------------------------------
	public void setListStyle(ListStyle style) {
		mStyle = style;
	}	
	
	
	//------------------------------------------------------------------
	// Set View
	//------------------------------------------------------------------	
	protected void setPlaylistView() {
		BaseFileListAdapter adapter = new PlayListAdapter(mContext);
		// Only the playlist adapter gets setOptPrintPlay(true); the other three styles keep the
		// adapter's default.
		adapter.setOptPrintPlay(true);
    	mAdapter = adapter;
    	mAdapter.build();
    	// In every set*View method, setAlphaAdapter comes last, after mAdapter has been assigned
    	// and built.
    	mListView.setOnItemClickListener(getPlaylistClickListener());
        setAlphaAdapter();
	}
	
	
    protected void setDeviceListView() {
    	mAdapter = new DeviceListAdapter(mContext);
    	mAdapter.build();
    	mListView.setOnItemClickListener(getDeviceClickListener());
        setAlphaAdapter();
    }
    
    protected void setFolderListView() {
    	mAdapter = new FolderListAdapter(mContext);
    	mAdapter.build();
    	mListView.setOnItemClickListener(getFolderClickListener());
        setAlphaAdapter();
    }
    
    protected void setBookmarkListView() {
    	mAdapter = new BookmarkListAdapter(mContext);
    	mAdapter.build();
    	mListView.setOnItemClickListener(getBookmarkClickListener());
        setAlphaAdapter();
    }
    
	//------------------------------------------------------------------
	// Listener
	//------------------------------------------------------------------
    private AdapterView.OnItemClickListener getDeviceClickListener() {
    	AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
    	    @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	// Device items are FileVo, where the path is the containing directory and the name
    	    	// is the entry, so new File(path, name) rebuilds the full file.
    	    	String path = ((FileVo) parent.getAdapter().getItem(position)).getPath();
    	    	String name = ((FileVo) parent.getAdapter().getItem(position)).getName();
    	    	
    	    	File sel = null;
    	    	// ".." means the parent of the adapter's current directory, not a child entry; for
    	    	// example, if the current directory is /sdcard/Music, tapping ".." selects
    	    	// /sdcard.
    	    	if ("..".equals(name)) {
    	    		sel = ((DeviceListAdapter) mAdapter).getFilepath().getParentFile();
    	    	} else {
    	    		sel = new File(path, name);
    	    	}

    	    	// A directory replaces the adapter's current path and rebuilds the same list in
    	    	// place, without opening a new screen. A file goes to PlayControllerActivity as
    	    	// ACTION_VIEW with a file Uri and type "audio/mp3", whatever its extension.
    	    	if (sel.isDirectory()) {
    	    		((DeviceListAdapter) mAdapter).setFilepath(sel);
    	    		mAdapter.build();
    	    	} else {
    	    		Intent i = new Intent(mContext, PlayControllerActivity.class);
    	            i.setAction(Intent.ACTION_VIEW);
    	            i.setDataAndType(Uri.fromFile(sel), "audio/mp3");				
    	        	mContext.startActivity(i);  
    	    	}
    	    }
    	};		
    	return deviceClickListener;
    }  
    
    private AdapterView.OnItemClickListener getFolderClickListener() {
    	AdapterView.OnItemClickListener folderClickListener = new AdapterView.OnItemClickListener() {
    	    @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	// Folder items pass their path under the "path" extra; the folder selector
    	    	// activity then shows the folder's contents.
    	    	String folderPath = ((FileVo) parent.getAdapter().getItem(position)).getPath();
    	    	
    	    	Intent i = new Intent(mContext, FolderLstSelectorActivity.class);
    	    	i.putExtra("path", folderPath);
        		mContext.startActivity(i);

    	    }
    	};		
    	return folderClickListener;
    }   
    
    private AdapterView.OnItemClickListener getBookmarkClickListener() {
    	AdapterView.OnItemClickListener bookmarkClickListener = new AdapterView.OnItemClickListener() {
    	    @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	String filePath = ((FileVo) parent.getAdapter().getItem(position)).getPath();
    	    	
    	    	// Bookmark items pass the bookmarked file's path under the "filePath" extra, a
    	    	// different key from the folder listener.
    	    	Intent i = new Intent(mContext, BookmarkItemLstActivity.class);
    	    	i.putExtra("filePath", filePath);
        		mContext.startActivity(i);

    	    }
    	};		
    	return bookmarkClickListener;
    }      
    
    private AdapterView.OnItemClickListener getPlaylistClickListener() {
    	AdapterView.OnItemClickListener playlistClickListener = new AdapterView.OnItemClickListener() {
    	    @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	// Playlist items are PlaylistVo rather than FileVo, and only the integer playlist
    	    	// number is passed, under "playlistSn".
    	    	PlaylistVo playList = ((PlaylistVo) parent.getAdapter().getItem(position));
    	    	int playlistSn = playList.getPlaylistSn();
    	    	
    	    	Intent i = new Intent(mContext, ListItemSelectorActivity.class);
    	    	i.putExtra("playlistSn", playlistSn);
        		mContext.startActivity(i);

    	    }
    	};		
    	return playlistClickListener;
    }      
}
