package com.lorlato.autorepeat.lyrics.adapter;

import android.content.Context;

import com.lorlato.autorepeat.lyrics.builder.LrcBuilder;
import com.lorlato.autorepeat.lyrics.listener.OnLrcRowClickListener;
import com.lorlato.autorepeat.lyrics.model.LrcRowVo;

/**
 * A list adapter for LrcRowVo list view.
 * 
 */
public class LrcAdapter extends BaseLyricAdapter<LrcRowVo> {

	public LrcAdapter(Context context, String filePath) {
		super(context, filePath, "lrc");
	}

	@Override
	public int getLyricIdx(long time) {
		// Expects rows sorted by ascending time and returns the row just before the first one that
		// starts after time. Rows at 0, 5000 and 9000 with time 6000 give 1, and with 9500 give 2;
		// a time before the first row gives -1.
		for (int i = 0; i < mListLrcRow.size(); i++) {
			if (mListLrcRow.get(i).time > time) {
				return (i - 1 >= 0) ? i - 1: -1;
			}
		}
		return mListLrcRow.size() - 1;
	}

	@Override
	protected LrcBuilder getBuilder() {
		return new LrcBuilder();
	}

	@Override
	protected OnLrcRowClickListener<LrcRowVo> getLrcRowClickListener() {
		return new OnLrcRowClickListener<LrcRowVo>() {

			/**
			 * The click listener
			 */
			@Override
			public void onClick(LrcRowVo lrc, int position) {
				//To get proper position to play back offset some ms.
				if (syncListener != null) {
					syncListener.requestTimeSync(lrc.time + 100);
				}
			}
		};
	}

}
