/*
 * Shows lyrics for the file being played and keeps the list moving with playback through a
 * background thread. Callers call build with the play file path and a sync listener. build first
 * tears down any old adapter and sync thread, then picks a lyric file: the one kept for the same
 * song, or one the factory finds for the play file. With no lyrics it shows a notice; otherwise it
 * builds the adapter, attaches it and runs a Syncable on a new Thread. The fix button and manual
 * scrolling switch whether the Syncable keeps the list pinned. The search button loads another
 * lyric file through the same setup.
 */
package com.lorlato.autorepeat.lyrics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.fragment.BaseLstViewFragment;
import com.lorlato.autorepeat.lyrics.adapter.BaseLyricAdapter;
import com.lorlato.autorepeat.lyrics.factory.LyricAdapterFactory;
import com.lorlato.autorepeat.lyrics.model.ILyric;
import com.lorlato.autorepeat.lyrics.select.LrcSelectDialog;
import com.lorlato.autorepeat.lyrics.select.listener.OnLrcClickListener;
import com.lorlato.autorepeat.lyrics.sync.Syncable;
import com.lorlato.autorepeat.lyrics.sync.listener.OnSyncListener;

import java.io.File;

public class LyricViewFragment extends BaseLstViewFragment {
    /**
     * Kept across build calls for the same play file, so a lyric file chosen in the dialog
     * survives a rebuild; it is cleared when build receives a different play file.
     */
    private String lrcFilePath;
    private String playFilePath;
    private TextView alertNoLyric;

    private OnSyncListener syncListener;
    
    /**
     * Holds the same object as the base mAdapter, typed as a lyric adapter, because Syncable and
     * setSyncListener need that type.
     */
    private BaseLyricAdapter<? extends ILyric> mLrcAdapter;
    private Syncable syncRunner;
    private Thread syncer;

    /**
     * Whether the lyric list follows playback; the fix button flips it, and any manual scroll sets
     * it to false.
     */
    private boolean isFixed = true;
    //------------------------------------------------------------------
	// Override Fragment
	//------------------------------------------------------------------       
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListView 설정
        View rootView = inflater.inflate(R.layout.fragment_lyric, container, false);
        // The base onCreateView is not called, so this method sets the inherited mListView and
        // mContext itself from the inflated layout.
        mListView = (ListView) rootView.findViewById(R.id.lyric_listview);
        mContext = rootView.getContext();

        alertNoLyric = (TextView) rootView.findViewById(R.id.alert_no_lyric);
        
        ImageButton fixButton = (ImageButton) rootView.findViewById(R.id.btn_fixing);
        fixButton.setOnClickListener(onFix());
        
        ImageButton searcher = (ImageButton) rootView.findViewById(R.id.btn_search);
        searcher.setOnClickListener(onSearch());
        
        if (savedInstanceState != null) {
            // Only the two paths are restored; no adapter or sync thread exists until build is
            // called again.
            lrcFilePath = (String) savedInstanceState.get("lrcFilePath");
            playFilePath = (String) savedInstanceState.get("playFilePath");        
        }
        
        return rootView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("lrcFilePath", lrcFilePath);
        outState.putString("playFilePath", playFilePath);

        super.onSaveInstanceState(outState);
    }
    
	//------------------------------------------------------------------
	// Initialize
	//------------------------------------------------------------------
    private void init() {
        destroy();
    }
    
    /**
     * The adapter is detached from the list first. The runner is then told to stop before
     * destroySyncer blocks on join, and both adapter references are cleared last, so build or the
     * dialog can start fresh.
     */
    public void destroy() {
    	if (mListView != null) {
    		mListView.setAdapter(null);
    	}
    	
    	if (syncRunner != null) {
    		syncRunner.destroy();
    		syncRunner = null;
    	}
    	
    	if (syncer != null) {
    		destroySyncer();
    	}
    	
    	mAdapter = null;
    	mLrcAdapter = null;
    }
	
	//------------------------------------------------------------------
	// Builder
	//------------------------------------------------------------------
	public void build(String playFilePath, OnSyncListener syncListener) {
        init();
        
        // 파일이 변경되어 새로 들어오는 경우
        if (!playFilePath.equals(this.playFilePath)) {
            lrcFilePath = null;
        }

        this.playFilePath = playFilePath;
        this.syncListener = syncListener;
        
        // A kept lyric path comes before the factory's search for a file matching the play file.
        if (lrcFilePath != null) {
        	mLrcAdapter = LyricAdapterFactory.getAdapterByLrcFile(mContext, lrcFilePath);
            mAdapter = mLrcAdapter;
        }
        
        // The search runs only when no adapter was made from a kept path; when getLrcFile returns
        // null, mAdapter stays null and the notice is shown.
        if ((playFilePath != null) && (mAdapter == null)) {
            File lrcFile = LyricAdapterFactory.getLrcFile(playFilePath);
            
            // 없으면 가사 없음 표시
            if (lrcFile != null) {
                lrcFilePath = lrcFile.getPath();
                mLrcAdapter = LyricAdapterFactory.getAdapterByLrcFile(mContext, lrcFilePath);
                mAdapter = mLrcAdapter;
            }
        }
        
        // Both steps read mAdapter, so they must come after the choice of lyric file; setSync does
        // nothing when there are no lyrics.
        alertNoLrc();
        setSync();
    }
	
	//------------------------------------------------------------------
	// Process
	//------------------------------------------------------------------
    private void alertNoLrc() {
        //가사 유무에 따라서 불러올 때마다 값 세팅하도록 분기 처리
        if (mAdapter == null) {
        	alertNoLyric.setVisibility(TextView.VISIBLE);
        } else {
        	alertNoLyric.setVisibility(TextView.GONE);
        }
    }
    
	private void setSync() {
        // 가사 해독 및 동기화, 리스트 표시 추가
        if (mAdapter != null) {
        	// The adapter is built and attached before the sync thread starts, so the Syncable
        	// works on a list that already shows the lyrics.
        	mAdapter.build();
            setAdapter();
            startSyncer(syncListener);
            
            //수동으로 스크롤 내릴때는 FIX 풀기
            mListView.setOnScrollListener( new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any state other than idle, such as touch scrolling or a fling, unpins the
                    // list and switches the button to the unfixed icon; the user re-pins it with
                    // the fix button.
                    if (syncRunner != null && scrollState != SCROLL_STATE_IDLE) {
                        syncRunner.setFix(false);
                        isFixed = false;
                        ((ImageButton) getView().findViewById(R.id.btn_fixing)).setImageResource(R.drawable.fix);
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }        
	}
	
	private void startSyncer(OnSyncListener syncListener) {
        // Each call makes a new runner and thread; destroy (through init) joins the previous
        // thread before build or the dialog reaches this point.
        syncRunner = new Syncable(mListView, syncListener, mLrcAdapter);
        syncer = new Thread(syncRunner);
        syncer.start();

        // The listener is given to the adapter only after the thread has started.
        mLrcAdapter.setSyncListener(syncListener);	
	}
	
	//------------------------------------------------------------------
	// Destroy & Release
	//------------------------------------------------------------------
    public void onDestroyView() {
    	// Stops the runner so the join in destroySyncer can finish; syncRunner is not set to null
    	// here, unlike in destroy.
    	if (syncRunner != null) {
    		syncRunner.destroy();
    	}
        destroySyncer();
    	
    	super.onDestroyView();
    }	
    
    private void destroySyncer() {
        if (syncer != null) {
        	boolean again = true;
        	
        	// If join is interrupted, the interrupt is swallowed and join is tried again, so this
        	// returns only after the sync thread has ended.
        	while (again) {
	            try {
	            	syncer.join();
	            	again = false;
	            } catch (InterruptedException e) {
	            	
	            }
        	}
        	
        	syncer = null;
        }    	
    }
	
	//------------------------------------------------------------------
	// Listener
	//------------------------------------------------------------------
    private View.OnClickListener onSearch() {
		View.OnClickListener onSearch = new View.OnClickListener() {
		    @Override
	        public void onClick(View v) {
		    	LrcSelectDialog dlg = new LrcSelectDialog(mContext, playFilePath);
		    	dlg.setOnLrcClickListener(new OnLrcClickListener() {
					@Override
					public void onClick(File sel) {
						// A file picked in the dialog skips the factory search and is used
						// directly. Its path is kept in lrcFilePath, so a later build for the same
						// song reuses it.
						init();
						lrcFilePath = sel.getPath();
						mLrcAdapter = LyricAdapterFactory.getAdapterByLrcFile(mContext, lrcFilePath);
						mAdapter = mLrcAdapter;
						
				        alertNoLrc();
				        setSync();
					}
		    	});
		    	
		    	dlg.show();		
		    }
		};	
		
		return onSearch;
    }
    
    private View.OnClickListener onFix() {
		return new View.OnClickListener() {
		    @Override
	        public void onClick(View v) {
		    	// Flips the current state, so each tap alternates between pinned and unpinned.
		    	fixLrc(!isFixed);
		    }
		};    	
    }
    
    public void fixLrc(boolean fix) {
    	isFixed = fix;
    	// With no running sync, only the flag changes; the runner and the button icon are updated
    	// only while a Syncable exists.
    	if (syncRunner != null) {
            syncRunner.setFix(isFixed);
            if (isFixed) {
                ((ImageButton) getView().findViewById(R.id.btn_fixing)).setImageResource(R.drawable.fixed);
            } else {
                ((ImageButton) getView().findViewById(R.id.btn_fixing)).setImageResource(R.drawable.fix);
            }
    	}
    }
}
