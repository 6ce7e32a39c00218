package com.lorlato.autorepeat.lyrics.builder;

import android.util.Log;

import com.lorlato.autorepeat.lyrics.model.LrcRowVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads .lrc text. Each time tag [mm:ss.xx] of a line gives one row with the text after the line's
 * last tag. Lines without a time tag, like [ar:name], give no row. Rows are sorted by time.
 */
public class LrcBuilder implements ILrcBuilder<LrcRowVo> {
	final static String TAG = "hama";
	// minutes, seconds and an optional fraction of a second: [01:02], [01:02.5], [01:02.50], [01:02.500]
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

	@Override
	public List<LrcRowVo> getLrcRows(String rawLrc) {
		if (rawLrc == null || rawLrc.length() == 0) {
			Log.e(TAG, "getLrcRows rawLrc null or empty");
			return null;
		}
		List<LrcRowVo> rows = new ArrayList<LrcRowVo>();
		for (String line : rawLrc.split("\r?\n")) {
			Matcher m = TIME_TAG.matcher(line);
			List<String> strTimes = new ArrayList<String>();
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			while (m.find()) {
				// "5" is 500 ms, "50" is 500 ms, "500" is 500 ms.
				String fraction = (m.group(3) == null) ? "000" : (m.group(3) + "00").substring(0, 3);
				strTimes.add(line.substring(m.start() + 1, m.end() - 1));
				times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
						+ Long.parseLong(fraction));
				end = m.end();
			}
			String content = line.substring(end).trim();
			for (int i = 0; i < times.size(); i++) {
				rows.add(new LrcRowVo(strTimes.get(i), times.get(i), content));
			}
		}
		Collections.sort(rows);
		return rows;
	}
}
