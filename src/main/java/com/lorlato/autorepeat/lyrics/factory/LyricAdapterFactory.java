/*
 * Finds the lyric file that sits beside an audio file and builds the matching lyric adapter. Each
 * method cuts the path at its last '.' and checks or swaps the extension, preferring .lrc over
 * .txt. A path with no '.' or no matching file yields null, so callers must check for null.
 */
package com.lorlato.autorepeat.lyrics.factory;

import android.content.Context;
import android.util.Log;

import com.lorlato.autorepeat.lyrics.adapter.BaseLyricAdapter;
import com.lorlato.autorepeat.lyrics.adapter.LrcAdapter;
import com.lorlato.autorepeat.lyrics.adapter.ScriptAdapter;
import com.lorlato.autorepeat.lyrics.model.ILyric;

import java.io.File;

public class LyricAdapterFactory {

	// 음악과 같은 이름의 가사 파일을 얻음.
	public static File getLrcFile(String playFilePath) {
		// Example: "/music/song.mp3" checks "/music/song.lrc" first, and falls back to
		// "/music/song.txt" only when the .lrc is not a regular file.
		File lrcFile = null;
		if (playFilePath.lastIndexOf('.') != -1) {
			File lrc = new File(playFilePath.substring(0, playFilePath.lastIndexOf('.')) + ".lrc");
			File script = new File(playFilePath.substring(0, playFilePath.lastIndexOf('.')) + ".txt");
			if (lrc.isFile()) {
				lrcFile = lrc;
			} else if (script.isFile()) {
				lrcFile = script;
			}
		}
		return lrcFile;
	}
	
	@Deprecated
	// 음악 파일과 같은 파일명을 지닌 가사 파일이 있는지 없는지를 조사한다. 즉 음악에 해당하는 가사가 있는냐 없느냐
	public static BaseLyricAdapter<? extends ILyric> getAdapterByPlayFile(Context context, String playFilePath) {
		// Uses the same lookup and .lrc-first order as getLrcFile, but returns an adapter built
		// from the audio path rather than the found file.
		BaseLyricAdapter<? extends ILyric> adapter = null;
		if (playFilePath.lastIndexOf('.') != -1) {
			File lrc = new File(playFilePath.substring(0, playFilePath.lastIndexOf('.')) + ".lrc");
			File script = new File(playFilePath.substring(0, playFilePath.lastIndexOf('.')) + ".txt");
			if (lrc.isFile()) {
				adapter = new LrcAdapter(context, playFilePath);
			} else if (script.isFile()) {
				adapter = new ScriptAdapter(context, playFilePath);
			}
		}
		return adapter;
	}

	// 가사 파일 경로로부터 적절한 어댑터 인스턴스 리턴
	public static BaseLyricAdapter<? extends ILyric> getAdapterByLrcFile(Context context, String lrcFilePath) {

		BaseLyricAdapter<? extends ILyric> adapter = null;
		if (lrcFilePath.lastIndexOf('.') != -1) {
			// The suffix keeps its dot and is compared case-sensitively, so "a.LRC" or "a.srt"
			// yields null.
			String suffix = lrcFilePath.substring(lrcFilePath.lastIndexOf('.'), lrcFilePath.length());
			// 자막
			if (".lrc".equals(suffix)) {
				Log.d("hama", "lyric file opened : " + lrcFilePath);
				adapter = new LrcAdapter(context, lrcFilePath);
			} else if (".txt".equals(suffix)) {
				Log.d("hama", "script file opened : " + lrcFilePath);
				adapter = new ScriptAdapter(context, lrcFilePath);
			}
		}

		return adapter;
	}
}
