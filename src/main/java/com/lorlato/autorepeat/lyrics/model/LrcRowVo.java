/*
 * Holds one timed lyric line as its time text, numeric time and content. getText exposes the
 * content, and rows sort by time.
 */
package com.lorlato.autorepeat.lyrics.model;

import android.util.Log;

//한 줄의 가사에 대한 데이터 모델 역할
public class LrcRowVo implements ILyric,Comparable<LrcRowVo> {

	public static final String TAG = "LrcRow";

	public String strTime;
	public long time;
	public String content;

	public LrcRowVo() {
	}

	public LrcRowVo(String strTime, long time, String content) {
		this.strTime = strTime;
		this.time = time;
		this.content = content;
		Log.d(TAG, ("strTime:" + strTime + " time:" + time + " content:" + content));
	}

	@Override
	public int compareTo(LrcRowVo another) {
		// Sorts ascending by time: comparing 1500 with 1000 gives 500, so the later row goes
		// after.
		return (int)(this.time - another.time);
	}
	
	
	@Override
	public String getText() {
		return content;
	}

}
