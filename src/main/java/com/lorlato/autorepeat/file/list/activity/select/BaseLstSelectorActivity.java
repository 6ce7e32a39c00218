/*
 * Shows a multi-select list of files and turns the checked rows into actions: play, add to a
 * playlist, move, copy, delete, check all and uncheck all. Subclasses supply the adapter through
 * setAdapter, which onCreate calls before wrapping it in a fade-in animation adapter. rebuild
 * repeats that build-and-wrap step on resume, after deletion and whenever a dialog closes, since
 * this activity is the dismiss listener. Row clicks derive a selection state from the list's
 * checked count, and each change of state swaps the action bar icon and re-inflates the options
 * menu chosen for that state.
 */
package com.lorlato.autorepeat.file.list.activity.select;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.activity.BaseFragmentActivity;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.adapter.select.BaseLstSelectorAdapter;
import com.lorlato.autorepeat.file.list.dialog.FolerListChooserDialog;
import com.lorlato.autorepeat.file.list.dialog.PlaylistChooseDialog;
import com.lorlato.autorepeat.player.PlayControllerActivity;
import com.lorlato.autorepeat.util.HooniUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseLstSelectorActivity extends BaseFragmentActivity implements DialogInterface.OnDismissListener {
	

	private static final int STATE_UNSELECTED = -1;
	private static final int STATE_PART_SELECTED = 2;
	private static final int STATE_ALL_SELECTED = 1;
	/**
	 * Holds one of the three selection constants, or 0 before any row click. 0 matches no case in
	 * onCreateOptionsMenu, so no menu is inflated until a row is tapped or checkAll runs.
	 */
	private int state= 0; 
	

	/**
	 * All three icons default to the same drawable. A menu value of 0 means no menu for that
	 * state, and the menu getters fall back from all-selected to part-selected to unselected.
	 */
	private int unselectedIconRes = R.drawable.icon2;
	private int partSelectedIconRes = R.drawable.icon2;
	private int allSelectedIconRes = R.drawable.icon2;
	private int unselectedMenuRes = 0;
	private int partSelectedMenuRes = 0;
	private int allSelectedMenuRes = 0;

	
	
	protected Context mContext;
	protected ItemVo topPriorityPlayFile;
	protected ListView mListView;
	protected BaseLstSelectorAdapter mAdapter;
	private AnimationAdapter mAnimAdapter;
	@Override
	protected LinearLayout getAdsLayout(){
		return (LinearLayout) findViewById(R.id.fickerAds);
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_base_lst_selector);
		mContext = this;
		
		mListView = (ListView) findViewById(R.id.activity_mylist_listview);
		// Multiple choice mode makes the ListView keep the checked flags that getListToAddPlaylist
		// and the row click listener read.
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		
		mListView.setItemsCanFocus(false);

		// setAdapter must fill mAdapter before setAlphaAdapter wraps it. A subclass's setAdapter
		// runs here, before the rest of that subclass's onCreate body.
		setAdapter();
		setAlphaAdapter();
        
		mListView.setOnItemClickListener(rowClickListener());

	}	
	@Override
	protected void onResume() {
		state = 0;
		invalidateOptionsMenu();
		rebuild();
		super.onResume();
	}
	
	protected AdapterView.OnItemClickListener rowClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        Log.i("hama", "row click");
		        
				ListView listView = (ListView)parent;
		        // Maps the checked count to a state: with 5 rows, 5 checked gives all selected, 2
		        // checked gives part selected and 0 gives unselected. onStateChange fires only
		        // when the state actually changes.
		        if ( listView.getCheckedItemCount()>0) {
		        	if (listView.getCheckedItemCount() == listView.getCount()) {
		        		if (state != STATE_ALL_SELECTED) {
		        			state = STATE_ALL_SELECTED;
		        			onStateChange();
		        		}
		        	} else {
		        		if (state != STATE_PART_SELECTED) {
		        			state = STATE_PART_SELECTED;
		        			onStateChange();
		        		}
		        	}
		        }else {
		        	if (state != STATE_UNSELECTED) {
		        		state = STATE_UNSELECTED;
		        		onStateChange();
		        	}
		        }
		        
		     // update
		        mAdapter.notifyDataSetChanged();
		        
			}
		};
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
			
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return super.onOptionsItemSelected(item);
	    case R.id.play:
	    	
	    	// Clears the playing mark and adds the checked files to the current playlist, then
	    	// picks the file to start. If topPriorityPlayFile is set, it is re-fetched from the
	    	// current playlist by its path; otherwise the DAO's top-priority entry is used.
	    	PlaylistDao dao = new PlaylistDao(this);
	    	dao.clearIsPlaying();
	    	
	    	ArrayList<FileVo> lstToPlaylist = getListToAddPlaylist();
			dao.insertFileToCurPlayList(lstToPlaylist);
	    	if (topPriorityPlayFile == null) {
	    		topPriorityPlayFile = dao.selectTopPriority();
	    	} else {
	    		topPriorityPlayFile = dao.findInCurPlaylist(topPriorityPlayFile.getPath());
	    	}
			dao.checkPlay(topPriorityPlayFile);
			dao.close();
            
			Intent intent = new Intent(mContext, PlayControllerActivity.class); 
			intent.setAction(android.content.Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.fromFile(topPriorityPlayFile.getFile()), "audio/mp3");
		    mContext.startActivity(intent);
		    
		    // Cleared after launch so that a later play does not reuse this choice.
		    topPriorityPlayFile = null;
            
            
            
			return true;
		    
    	case R.id.add_playlist:
    		PlaylistChooseDialog playlistDlg = new PlaylistChooseDialog(this, getListToAddPlaylist());
    		playlistDlg.show();
    		
            // With this activity as the dismiss listener, onDismiss rebuilds the list once the
            // dialog closes, so any change the dialog made shows up.
            playlistDlg.setOnDismissListener(this);

			return true;
    	case R.id.unCheckAll:
    		checkAll(false);
    		invalidateOptionsMenu();
			return true;
    	case R.id.file_move:
    		// Move and copy use the same dialog class and differ only in the mode constant passed;
    		// both rebuild the list on dismiss.
    		FolerListChooserDialog folderListdlg = new FolerListChooserDialog(this, getListToAddPlaylist(), FolerListChooserDialog.MOVE);
    		folderListdlg.show();
            folderListdlg.setOnDismissListener(this);
    		
			return true;
    	case R.id.file_copy:
    		FolerListChooserDialog copyDlg = new FolerListChooserDialog(this, getListToAddPlaylist(), FolerListChooserDialog.COPY);
    		copyDlg.show();
            copyDlg.setOnDismissListener(this);

			return true;
    	case R.id.file_delete:
    		
    		ArrayList<FileVo> arr = getListToAddPlaylist();
    		int deletedCount = 0;
    		// Only files that exist and whose delete call returns true are counted and reported to
    		// the media scanner. A failed delete adds nothing to the count.
    		for (int i=0; i<arr.size(); i++) {
    			File file = arr.get(i).getFile();
    			
    			if (file.exists()) {
					boolean deleted = file.delete();
					if ( deleted ) {
						deletedCount++;
						HooniUtils.NotifyDeletedToMediaScanner(this, file.getPath());
					}
				}
    			
    		}

    		// The count is the number of files actually deleted.
    		Toast.makeText(this, deletedCount +"개 파일이 삭제되었습니다.", Toast.LENGTH_SHORT).show();
    		// Reloads the rows so removed files disappear, and the checks and the menu reset.
    		rebuild();
			return true;
    	case R.id.checkAll:
    		checkAll(true);
    		invalidateOptionsMenu();
			return true;
	        
	    default:
	        return super.onOptionsItemSelected(item);
	    }
    }

	/**
	 * Walks every row index and keeps the adapter items whose checked flag is true; a position
	 * missing from the sparse array counts as unchecked. Returns an empty list when nothing is
	 * checked. Items are cast to FileVo, so the list's adapter must return FileVo rows.
	 */
	public ArrayList<FileVo> getListToAddPlaylist() {
		
		ArrayList<FileVo> arrObject = new ArrayList<FileVo>();
		
		SparseBooleanArray bool = mListView.getCheckedItemPositions();
		for (int i = 0; i < mListView.getCount(); i++) {
            if (bool.get(i, false))
            {
            	arrObject.add((FileVo)mListView.getAdapter().getItem(i));
            }
        }
		
		
		return arrObject;
		
	}
	/**
	 * Sets the state field directly without calling onStateChange, so the action bar icon is not
	 * changed here. Callers invalidate the menu so it matches the new state.
	 */
	public void checkAll(boolean check) {
		
		for (int i = 0; i < mListView.getCount(); i++) {
            mListView.setItemChecked(i, check);
        }
		if (check) {
			state = STATE_ALL_SELECTED;
		} else {
			state = STATE_UNSELECTED;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate our menu.

        int menuRes = 0;
		// The menu is picked by state. When the getter yields 0, including state 0, nothing is
		// inflated.
		switch (state) {
		case STATE_UNSELECTED:
			menuRes =this.getUnselectedMenuRes();
			break;
		case STATE_ALL_SELECTED:
			menuRes =this.getAllSeledtedMenuRes();
			break;
		case STATE_PART_SELECTED:
			menuRes =this.getPartSelectedMenuRes();
			break;
			
		default:
			break;
		}
    	if (menuRes != 0 ) {
    		getSupportMenuInflater().inflate(menuRes, menu);
    	}

        return super.onCreateOptionsMenu(menu);
    }
	
	public ListView getListView() {
		return mListView;
	}

	/**
	 * Wraps mAdapter in a fade-in animation adapter bound to the list view. It runs again on every
	 * rebuild, so a fresh wrapper is set on the list and the rows animate in again.
	 */
	protected void setAlphaAdapter() {
        mAnimAdapter = new AlphaInAnimationAdapter(mAdapter);
        mAnimAdapter.setAbsListView(getListView());
        getListView().setAdapter(mAnimAdapter);
	}
	
	protected void rebuild(){
		mAdapter.build();
		setAlphaAdapter();
		// A new adapter clears the checks, so the selection menu goes with them.
		state = 0;
		invalidateOptionsMenu();
	}

	protected abstract void setAdapter();

	@Override
	public void onDismiss(DialogInterface dialog) {
		rebuild();
	}
	/**
	 * Calls the overridable icon hook for the new state, shows the action bar, and invalidates the
	 * menu so that onCreateOptionsMenu inflates the menu for that state.
	 */
	private void onStateChange() {
		ActionBar actionBar = getActionBar();
		switch (state) {
		case STATE_UNSELECTED:
			onStateChangeUnselected(actionBar);
			break;
		case STATE_ALL_SELECTED:
			onStateChangeAllSelected(actionBar);
			break;
		case STATE_PART_SELECTED:
			onStateChangePartSelected(actionBar);
			break;
			
		default:
			break;
		}
		
		actionBar.show();
		invalidateOptionsMenu();
	}
	
	protected void onStateChangeUnselected(ActionBar actionBar) {
		actionBar.setIcon(getUnselectedIconRes());
	}
	protected void onStateChangePartSelected(ActionBar actionBar) {
		actionBar.setIcon(getPartSelectedIconRes());
	}
	protected void onStateChangeAllSelected(ActionBar actionBar) {
		actionBar.setIcon(getAllSelectedIconRes());
	}

	/** Getter */
	public int getUnselectedIconRes() {
		return unselectedIconRes;
	}
	/** 디폴트 아이콘 세팅 */
	public void setUnselectedIconRes(int defaultIconRes) {
		this.unselectedIconRes = defaultIconRes;
	}
	/** Getter */
	public int getPartSelectedIconRes() {
		return partSelectedIconRes;
	}
	/** 하나라도 선택되었을 때 아이콘 세팅 */
	public void setPartSelectedIconRes(int selectIconRes) {
		this.partSelectedIconRes = selectIconRes;
	}
	/** Getter */
	public int getAllSelectedIconRes() {
		return allSelectedIconRes;
	}
	/** 모두 선택되었을 때 아이콘 세팅 */
	public void setAllSelectedIconRes(int allSelectIconRes) {
		this.allSelectedIconRes = allSelectIconRes;
	}
	/** Getter */
	public int getUnselectedMenuRes() {
		return unselectedMenuRes;
	}
	/** 디폴트 메뉴 */
	public void setUnselectedMenuRes(int defaultMenuRes) {
		this.unselectedMenuRes = defaultMenuRes;
	}
	/** Getter */
	public int getPartSelectedMenuRes() {
		// A stored 0 falls back, so when no part-selected menu is set the unselected menu is used.
		return partSelectedMenuRes == 0 ? getUnselectedMenuRes() : partSelectedMenuRes;
	}
	/** 하나라도 선택되었을 때 메뉴 */
	public void setPartSelectedMenuRes(int selectMenuRes) {
		this.partSelectedMenuRes = selectMenuRes;
	}
	/** Getter */
	public int getAllSeledtedMenuRes() {
		// Chains through getPartSelectedMenuRes. An unset all-selected menu falls back to the
		// part-selected one and then to the unselected one, so setting only an unselected menu
		// gives that menu in all three states.
		return allSelectedMenuRes == 0 ? getPartSelectedMenuRes() : allSelectedMenuRes;
	}
	/** 모두 선택되었을 때 메뉴 */
	public void setAllSelectedMenuRes(int allSelectMenuRes) {
		this.allSelectedMenuRes = allSelectMenuRes;
	}
}
