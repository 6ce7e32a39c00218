/*
 * Splits raw script text into TxtScriptVo rows, one per non-empty line, in file order. Null or
 * empty input gives null, and a read failure also gives null rather than a partial list.
 */
package com.lorlato.autorepeat.lyrics.builder;

import android.util.Log;

import com.lorlato.autorepeat.lyrics.model.TxtScriptVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Script(dialogue) file reader class. It reads a text file that is formatted with each line. Each line
 * can be read as TxtScriptVo.
 */
public class ScriptBuilder implements ILrcBuilder<TxtScriptVo> {
	final static String TAG = "hama";
	@Override
	public List<TxtScriptVo> getLrcRows(String rawLrc) {
		Log.d(TAG, "getLrcRows by rawString");
		if (rawLrc == null || rawLrc.length() == 0) {
			Log.e(TAG, "getLrcRows rawLrc null or empty");
			return null;
		} else {
			StringReader strReader = new StringReader(rawLrc);
			BufferedReader bufReader = new BufferedReader(strReader);
			List<TxtScriptVo> rows = new ArrayList<TxtScriptVo>();
			String line;
			try {
				do{
					line = bufReader.readLine();
					// readLine drops the line ending, so blank lines of length 0 are skipped,
					// while a line of only spaces is kept.
					if (line != null && line.length() > 0) {
						TxtScriptVo sv = new TxtScriptVo();
						sv.setText(line);
						rows.add(sv);
					}
				}
				while(line != null);
			} catch (Exception ex) {
				Log.e(TAG, "parse exceptioned:" + ex.getMessage());
				// Partial rows are dropped so callers get the same null as for empty input.
				rows = null;
			} finally {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				strReader.close();
			}
			return rows;
		}
	}
}
