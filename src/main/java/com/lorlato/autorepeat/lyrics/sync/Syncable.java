/*
 * Drives lyric highlighting from playback time on a worker thread. run polls
 * OnSyncListener.getTime about five times a second, maps the time to a row with the adapter's
 * getLyricIdx, and posts an update to the Handler only when the row changes. destroy ends the
 * loop. While isFix is set, the highlighted row stays centred in the ListView.
 */
package com.lorlato.autorepeat.lyrics.sync;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.lorlato.autorepeat.lyrics.adapter.BaseLyricAdapter;
import com.lorlato.autorepeat.lyrics.model.ILyric;
import com.lorlato.autorepeat.lyrics.sync.listener.OnSyncListener;

//Plays LrcRow by LrcRow
public class Syncable implements Runnable {

	private boolean syncerRunning;
	private Runnable curLyricDisplayer;
	
	private int curLyricIdx;
	private boolean isFix;
	
	private final int SECOND = 1000;
	private final int FPS = 5;
	private final int DELTA_TIME = SECOND / FPS;

	/**
	 * The Handler is bound to the looper of the thread that constructs this object, so posted
	 * updates run on that thread.
	 */
	private Handler uiUpdateHandler = new Handler();
	
	private ListView mListView;
	private OnSyncListener lrcTimeSyncer;
	private BaseLyricAdapter<? extends ILyric> mLrcAdapter;
	private long endTime=0L;
	private long startTime=0l;
	
	public Syncable(ListView mListView, OnSyncListener lrcTimeSyncer,
			BaseLyricAdapter<? extends ILyric> mLrcAdapter) {
		this.mListView = mListView;
		this.lrcTimeSyncer = lrcTimeSyncer;
		this.mLrcAdapter = mLrcAdapter;
	}

	private void adjustListViewPosition(int curLrcIdx) {
		int listHeight = mListView.getHeight();
		
		View v = mListView.getChildAt(0);
		if(null == v){
			return;
		}
		int tvHeight = v.getHeight();
		
		// Centres the row: in an 800 px list with 60 px rows, the row is placed 400 - 30 = 370 px
		// from the top.
		mListView.setSelectionFromTop(curLrcIdx, listHeight / 2 - tvHeight / 2);
	}

	@Override
	public void run() {

		curLyricDisplayer = new Runnable() {
			@Override
			public void run() {
				mLrcAdapter.updateCurLyric(curLyricIdx);
				if (isFix) {
					adjustListViewPosition(curLyricIdx);
				}
			}
		};

		// Starting the loop turns centring back on, even if setFix(false) was called earlier.
		isFix = true;
		syncerRunning = true;
		while (syncerRunning) {
			
			//FPS 맞춰주기
			adjustFrame();
			
			// lrcTime현재 재생되는 음악의 재생시간을 얻는다.
			long lrcTime = lrcTimeSyncer.getTime();
			int tmpIdx;
			if ((tmpIdx = mLrcAdapter.getLyricIdx(lrcTime)) != -1 && curLyricIdx != tmpIdx) {
				curLyricIdx = tmpIdx;
				uiUpdateHandler.post(curLyricDisplayer);
			}
			
		}// while
	}

	// 5FPS
	private void adjustFrame() {
		endTime = System.currentTimeMillis();
		// Sleeps for the rest of the 200 ms frame: if 50 ms have passed since startTime, it sleeps
		// 150 ms. The first call sees startTime 0 and does not sleep.
		if((endTime-startTime) < DELTA_TIME){
			 try {
				Thread.sleep(DELTA_TIME - (endTime - startTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}//try end
		}//if end
		startTime = System.currentTimeMillis();
		
	}

	public void destroy() {
		syncerRunning = false;
	}

	public int getCurLyricIdx() {
		return curLyricIdx;
	}

	public boolean isFix() {
		return isFix;
	}
	
	public void setFix(boolean isFix){
		//focus on current lyric
		if(isFix){
			long lrcTime = lrcTimeSyncer.getTime();
			int tmpIdx = mLrcAdapter.getLyricIdx(lrcTime);
			adjustListViewPosition(tmpIdx);
		}
		this.isFix = isFix;
	}

}
